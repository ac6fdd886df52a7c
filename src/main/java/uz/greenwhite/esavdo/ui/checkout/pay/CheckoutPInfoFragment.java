/*
 * Shows the order summary for a checkout taken from its ArgCheckout argument and places the order
 * when the checkout button is tapped. Placing the order runs as a chain of server calls.
 * checkoutConfirmation posts the order, showResultInOrder checks the reply, clearCard empties the
 * cart of the given cart type, and reloadCard fetches the card list again and shows a completion
 * dialog. Each step starts only after the previous reply has status "0"; any other status or a
 * failed request ends the chain with an alert. All requests go through one shared JobMate, and
 * onStop calls stopListening on it.
 */
package uz.greenwhite.esavdo.ui.checkout.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.card.CardIndexFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgCheckout;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.ShortHtml;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutPInfoFragment extends MyMoldContentFragment {

    /**
     * Runs every request of this screen, each with a blocking progress dialog from UIHelper; the
     * same instance is shared by the whole chain of calls.
     */
    private final JobMate jobMate = new JobMate();

    /**
     * Stores argCheckout as the parcelable fragment argument, which getArgCheckout reads back on
     * every call instead of caching it in a field.
     */
    public static CheckoutPInfoFragment newInstance(ArgCheckout argCheckout) {
        return Mold.parcelableArgumentNewInstance(CheckoutPInfoFragment.class, argCheckout);
    }

    private ViewSetup vsRoot;

    public ArgCheckout getArgCheckout() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Bonus amount sent with the order; checkoutConfirmation sends zero when this is null.
     */
    public BigDecimal maxBonus = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_pinfo);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle2(getActivity(), R.string.checkout_order);

        vsRoot.id(R.id.tv_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is sent only when UIApi.showAouthDialog returns false; a true result
                // ends the tap here.
                if (UIApi.showAouthDialog(getActivity()))
                    return;
                checkoutConfirmation();
            }
        });
        final ArgCheckout argCheckout = getArgCheckout();

        // Builds the address block as short HTML. The first and last name share one line, then
        // email, phone, address1 and address2 each get their own line, and empty ones are skipped.
        // For example, with no email and no address2 the block shows the name, the phone and
        // address1.
        final ShortHtml html = UI.html().v(
                argCheckout.address.firstName).v(" ").v(argCheckout.address.lastName
        ).br();
        if (!TextUtils.isEmpty(argCheckout.address.email)) {
            html.v(argCheckout.address.email).br();
        }
        if (!TextUtils.isEmpty(argCheckout.address.phone)) {
            html.v(argCheckout.address.phone).br();
        }
        if (!TextUtils.isEmpty(argCheckout.address.address1))
            html.v(argCheckout.address.address1).br();
        if (!TextUtils.isEmpty(argCheckout.address.address2))
            html.v(argCheckout.address.address2).br();
        vsRoot.textView(R.id.tv_address).setText(html.html());

        vsRoot.textView(R.id.tv_delivery_time).setText(argCheckout.deliveryMethod.name);
        vsRoot.textView(R.id.tv_payment_type).setText(argCheckout.paymentMethod.name);

        final LinearLayout linearLayout = vsRoot.id(R.id.ll_card_pay_product);
        // Clearing first means a repeated onActivityCreated rebuilds the product rows instead of
        // appending duplicates.
        linearLayout.removeAllViews();
        for (Card card : argCheckout.card) {
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_my_order_product_row);
            vs.textView(R.id.name).setText(card.name);
            vs.textView(R.id.price).setText(card.getCardPrice());
            // Only the first image is loaded, with the launcher icon as its placeholder; a card
            // with no images keeps whatever image the row layout defines.
            if (card.images.nonEmpty()) {
                Picasso.get()
                        .load(card.images.get(0).img)
                        .placeholder(R.drawable.ic_launcher)
                        .into(vs.imageView(R.id.image));
            }
            linearLayout.addView(vs.view);
        }

        // Each amount from argPay is shown as given, followed by the localized currency word;
        // nothing is recomputed or formatted here.
        vsRoot.textView(R.id.pay_price)
                .setText(String.format("%s %s", argCheckout.argPay.pay_price, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_deliver)
                .setText(String.format("%s %s", argCheckout.argPay.pay_deliver, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_service)
                .setText(String.format("%s %s", argCheckout.argPay.pay_service, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_preditog)
                .setText(String.format("%s %s", argCheckout.argPay.pay_preditog, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_bonus)
                .setText(String.format("%s %s", argCheckout.argPay.pay_bonus, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_total)
                .setText(String.format("%s %s", argCheckout.argPay.pay_total, getString(R.string.sum)));
    }

    /**
     * Builds the order JSON by string concatenation and posts it to orderJSON.jsp with action 4,
     * while a please-wait dialog is shown.
     */
    private void checkoutConfirmation() {
        final ArgCheckout argCheckout = getArgCheckout();

        // Each card becomes an object whose id and count are both strings, and these are joined
        // into a JSON array. For example, cards 5 and 9 with quantities 1 and 2 give
        // [{"id":"5","count":"1"},{"id":"9","count":"2"}].
        final String cards = argCheckout.card
                .map(new MyMapper<Card, String>() {
                    @Override
                    public String apply(Card card) {
                        return "{" +
                                "\"id\":\"" + card.id + "\"," +
                                "\"count\":\"" + card.quantity + "\"" +
                                "}";
                    }
                })
                .mkString("[", ",", "]");
        final String deliverId = argCheckout.deliveryMethod.id;
        // Billing and shipping both take the id of the single address carried by the checkout.
        final String billingId = argCheckout.address.id;
        final String shippingId = argCheckout.address.id;
        final String pMsystemName = argCheckout.paymentMethod.systemName;

        // toPlainString avoids exponent notation, so a bonus held as 1E+3 is sent as "1000", and a
        // null bonus is sent as "0".
        final String useBonus = Util.nvl(maxBonus, BigDecimal.ZERO).toPlainString();

        // couponCode and giftCode are always sent as empty strings.
        Promise<String> p = UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(
                "orderJSON.jsp", "{" +
                        "\"73eb65ec486bd1ac4afd696002089508\":\"88f524bfd0cbbe6d1c8a0e844605abd8\"," +
                        "\"1a0c96ff8c269c287f7388333e430336\":\"117e5d4472f685347724cbb3111179bc\"," +
                        "\"action\":4," +
                        "\"products\":" + cards + "," +
                        "\"couponCode\":\"\"," +
                        "\"giftCode\":\"\"," +
                        "\"shippingMetodId\":\"" + deliverId + "\"," +
                        "\"BillingAddressId\":\"" + billingId + "\"," +
                        "\"ShippingAddressId\":\"" + shippingId + "\"," +
                        "\"PaymentMethodSystemName\":\"" + pMsystemName + "\"," +
                        "\"bonus\":\"" + useBonus + "\""
                        + "}"), R.string.please_wait);

        p.done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String string) {
                        // An invalid reply, such as bad JSON or a missing key, is shown as an
                        // error alert instead of escaping the callback.
                        try {
                            showResultInOrder(string);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        UI.appMsgAlert(getActivity(), error);
                    }
                });
    }

    /**
     * Status "0" moves the chain on to clearCard; any other status shows the server's msg text. A
     * missing key makes getString throw, which the caller turns into an alert.
     */
    private void showResultInOrder(String s) throws Exception {
        JSONObject json = new JSONObject(s);
        if ("0".equals(json.getString("status"))) {
            clearCard();
        } else {
            UI.appMsgAlert(getActivity(), json.getString("msg"));
        }
    }

    /**
     * Posts action 7 with the checkout's cart type as form fields. On status "0" it continues to
     * reloadCard; otherwise it shows msg.
     */
    private void clearCard() {
        final ArgCheckout argCheckout = getArgCheckout();

        Map<String, String> data = new HashMap<>();
        data.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        data.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        data.put("action", "7");
        data.put("cart_type", "" + argCheckout.cardType);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", data), R.string.checkout_clear_card)
                .done(new Promise.OnDone<String>() {
                          @Override
                          public void onDone(String string) {
                              try {
                                  final JSONObject json = new JSONObject(string);
                                  if ("0".equals(json.getString("status"))) {
                                      reloadCard();
                                  } else {
                                      UI.alertError(getActivity(), json.getString("msg"));
                                  }
                              } catch (Exception e) {
                                  UI.alertError(getActivity(), e);
                              }
                          }
                      }
                )
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        // Only the error's message text is shown here, unlike the order step,
                        // which passes the whole Throwable.
                        UI.appMsgAlert(getActivity(), error.getMessage());
                    }
                });
    }

    /**
     * Fetches the card list with action 29 and writes the raw JSON into the database's card value
     * before parsing it. The parsed list decides where the completion dialog leads.
     */
    private void reloadCard() {
        Gateway.instance.getUser();
        Promise<String> p = UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait);
        p.done(new Promise.OnDone<String>() {
                   @Override
                   public void onDone(String s) {
                       Gateway.instance.getDatabase().value.card.set(s);
                       final MyArray<Card> cards = JsonInput.parse(s, Card.JSON_ADAPTER.toArray());
                       UI.dialog()
                               .title("")
                               .message(R.string.checkout_complete)
                               .positive(R.string.ok, new Command() {
                                   @Override
                                   public void apply() {
                                       // An empty cart opens the main screen. Otherwise the card
                                       // index opens, and only in that branch is the current
                                       // activity finished.
                                       if (cards.isEmpty()) {
                                           MainIndexFragment.open(getActivity());
                                       } else {
                                           CardIndexFragment.open(getActivity());
                                           CheckoutPInfoFragment.this.getActivity().finish();
                                       }
                                   }
                               })
                               .show(getActivity());
                   }
               }
        ).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable error) {
                UI.appMsgAlert(getActivity(), R.string.something_is_wrong_try_again);
            }
        });
    }

    /**
     * Stops the shared JobMate when the fragment stops, so requests of this screen stop reporting
     * to it.
     */
    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
