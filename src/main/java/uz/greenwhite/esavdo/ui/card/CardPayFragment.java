/*
 * Renders the pay-now cart lines from CardData as rows with prices, quantity controls and a delete
 * button, and sums them into a total. reload builds the rows and stores an ArgPay tag on the total
 * view, which openCheckout later reads. Quantity edits go through changeCount and removals through
 * removeProduct. A signed-in user's change is posted by send, and a guest's change is written into
 * the stored cart JSON. Both paths end in reloadContent, which refreshes the stored cart, the
 * parent CardFragment, this list and the cart badge. jobMate carries the server jobs and is
 * stopped in onStop.
 */
package uz.greenwhite.esavdo.ui.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.arg.ArgPay;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.ShortHtml;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Shows the pay cart (cart type 1) with each line's price and a total. For a logged-in user
 * quantity changes and removals go to the server and the cart is reloaded from it; a guest's cart
 * lives only in the local database, so there the change is written locally.
 */
public class CardPayFragment extends Fragment {

    /**
     * Runs both the cart-change request and the cart-list fetch, so stopping it in onStop silences
     * callbacks from either.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Sent as cart_type with quantity and removal requests and passed to the checkout argument. It
     * matches the "1" that CardData uses to pick pay lines.
     */
    public static final int CART_TYPE = 1;


    /**
     * Built in onCreateView and used by every later method, so reload must not run before the view
     * exists.
     */
    private ViewSetup vsRoot;

    /**
     * Takes no arguments; the cart comes from Mold.getData on each reload.
     */
    public static CardPayFragment newInstance() {
        return new CardPayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the empty view, the scrolling row container, the pay info block and the
        // total text.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_card_pay_content);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // openCheckout reads the ArgPay tag that reload puts on the total view.
        reload();

        // Checkout works only from the state of the last reload, because it reads the tag rather
        // than recomputing totals.
        vsRoot.id(R.id.tv_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckout();
            }
        });

        // Opens the main screen and then finishes the hosting activity.
        vsRoot.id(R.id.btn_continue_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainIndexFragment.open(getActivity());
                getActivity().finish();
            }
        });
    }

    /**
     * Shows the price breakdown sheet, whose own Checkout button asks a guest to log in.
     */
    private void openCheckout() {
        ArgPay argPay = (ArgPay) vsRoot.textView(R.id.tv_pay_total_text).getTag();
        // reload sets the tag only when it finds pay lines.
        if (argPay == null) return;
        PayBottomSheetDialog.show(getActivity(), argPay);
    }

    /**
     * Rebuilds all rows from the current cart data. It runs on start and after every change. With
     * no data or no pay lines, only the empty view is shown.
     */
    public void reload() {
        // CardData is rebuilt from the stored cart value, so a change becomes visible here only
        // after that value is updated.
        final CardData data = Mold.getData(getActivity());
        if (data == null || data.pay.isEmpty()) {
            vsRoot.id(R.id.ll_card_empty).setVisibility(View.VISIBLE);
            vsRoot.id(R.id.card_scroll).setVisibility(View.GONE);
            vsRoot.id(R.id.ll_pay_info).setVisibility(View.GONE);
            vsRoot.textView(R.id.tv_pay_total_text).setTag(null);
            return;
        }
        vsRoot.id(R.id.ll_card_empty).setVisibility(View.GONE);
        vsRoot.id(R.id.card_scroll).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.ll_pay_info).setVisibility(View.VISIBLE);

        LinearLayout layout = vsRoot.id(R.id.ll_card_pay_row);
        // Cleared first so repeated reloads do not stack duplicate rows.
        layout.removeAllViews();

        // Both sums start at zero and grow by one line per pass of the loop below.
        BigDecimal pay_total = BigDecimal.ZERO;
        BigDecimal all_total_qty = BigDecimal.ZERO;

        for (final Card card : data.pay) {
            // Line total is unit price times quantity, e.g. 150000 × 2 = 300000.
            final BigDecimal total = new BigDecimal(card.creditprice).multiply(new BigDecimal(card.quantity));

            // Each row is inflated fresh, and the listeners below capture this row's card and
            // ViewSetup.
            final ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_card_pay_row);
            vs.textView(R.id.product_name).setText(card.name);
            // The first line is the unit price and the second is the line total, both in green and
            // formatted by Api.moneyFormat.
            CharSequence price = UI.html()
                    .v("Цена: ").c("#16c021").v(Api.moneyFormat(new BigDecimal(card.creditprice))).v(" сум").c().br()
                    .v("Сумма: ").c("#16c021").v(Api.moneyFormat(total)).v(" сум").c()
                    .html();
            vs.textView(R.id.product_price).setText(price);

            // The listener is attached only after the stored quantity has been written into the
            // field.
            vs.editText(R.id.count).setOnEditorActionListener(null);
            // quantity is held as a string, and changeCount compares the field text with it
            // directly.
            vs.editText(R.id.count).setText(card.quantity);

            // Typing a value has no effect until it is committed.
            vs.editText(R.id.count).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Commits on the IME Done action or a hardware Enter key-down.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {

                        changeCount((EditText) view, card);
                        return true;
                    }
                    return false;
                }
            });

            // Removal runs only when the user confirms with Yes in the dialog; No does nothing.
            vs.id(R.id.btn_pay_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UI.dialog().title(R.string.warning)
                            .message(Html.fromHtml(getString(R.string.card_remove_product, card.name)))
                            .negative(R.string.no, Util.NOOP)
                            .positive(R.string.yes, new Command() {
                                @Override
                                public void apply() {
                                    removeProduct(card);
                                }
                            })
                            .show(getActivity());
                }
            });

            vs.id(R.id.ll_card_pay_row_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Adds one to the text currently in the field, for example "3" becomes "4", then
            // commits the new value. Text that is not a number throws, the exception is printed,
            // and nothing is sent.
            vs.id(R.id.tv_plus_quant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EditText editText = vs.editText(R.id.count);
                        BigDecimal value = new BigDecimal(editText.getText().toString());
                        editText.setText(value.add(BigDecimal.ONE).toPlainString());
                        changeCount(editText, card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Subtracts one, for example "3" becomes "2". From "1", the result 0 is clamped to
            // "1"; if the stored quantity is also 1, changeCount sees no change and returns
            // without a request.
            vs.id(R.id.tv_minus_quant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EditText editText = vs.editText(R.id.count);
                        BigDecimal value = new BigDecimal(editText.getText().toString());
                        // Results below 1 clamp to 1.
                        int minus = value.subtract(BigDecimal.ONE).intValue();
                        if (minus <= 0)
                            editText.setText("1");
                        else
                            editText.setText(String.valueOf(minus));
                        changeCount(editText, card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only the first image is loaded, with the launcher icon shown until it arrives; a
            // line without images keeps the layout's default image.
            if (card.images.nonEmpty()) {
                Picasso.get().load(card.images.get(0).img)
                        .placeholder(R.drawable.ic_launcher)
                        .into(vs.imageView(R.id.image));
            }
            layout.addView(vs.view);

            // Example: lines of 300000 × 2 and 50000 × 1 give a pay_total of 350000 and an
            // all_total_qty of 3.
            pay_total = pay_total.add(total);
            all_total_qty = all_total_qty.add(new BigDecimal(card.quantity));
        }

        // Delivery, service and the bonus used are not known yet at this step, so they are 0 and
        // the subtotal equals the total. The user's bonus is the most the checkout may spend.
        User user = Gateway.instance.getUser();
        // Stays zero when there is no user or the bonus string is empty.
        BigDecimal maxBonus = BigDecimal.ZERO;
        if (user != null && !TextUtils.isEmpty(user.bonus)) {
            maxBonus = new BigDecimal(user.bonus);
        }
        String money = Api.moneyFormat(pay_total);
        // The formatted total fills every money field that is not zero, and the raw pay_total and
        // quantity sum are passed along for the checkout.
        ArgPay argPay = new ArgPay(money, "0", "0", money, "0", money,
                maxBonus, CART_TYPE, pay_total, all_total_qty);

        TextView view = vsRoot.textView(R.id.tv_pay_total_text);
        // openCheckout reads this tag.
        view.setTag(argPay);

        // Example: a total of 350000 with quantity sum 3 shows the money, the sum label and then
        // "3 товара"; a single line with quantity 1 shows only the money and the label.
        ShortHtml html = UI.html().v(money)
                .v(" ").v(getString(R.string.sum));
        // The item count is appended only when the summed quantity is not exactly 1.
        if (all_total_qty.compareTo(BigDecimal.ONE) != 0)
            html.v(" ").v(all_total_qty.toPlainString()).v(" товара");
        view.setText(html.html());
    }

    /**
     * Checks the typed count, then sends it, or for a guest stores it locally. A rejected count
     * only shows a message; the field keeps the typed text until the next reload.
     */
    private void changeCount(EditText editText, final Card card) {
        // The raw field text is compared, so "2" and "02" count as different values here.
        final String count = editText.getText().toString();
        // An unchanged count changes nothing.
        if (card.quantity.equals(count)) {
            return;
        }
        // An empty field is rejected before any number is parsed.
        if (TextUtils.isEmpty(count)) {
            UI.appMsgAlert(getActivity(), R.string.card_product_count);
            return;
        }
        // Only the literal text "0" is caught by this check.
        if ("0".equals(count)) {
            UI.appMsgAlert(getActivity(), R.string.card_product_count_min_one);
            return;
        }
        // Example: with stock 5, a count of 5 leaves 0 and is accepted, while a count of 6 leaves
        // -1 and is rejected.
        BigDecimal _count = new BigDecimal(count);
        // Counts above stock are rejected; a count equal to stock is allowed.
        if (new BigDecimal(card.stockquantity).subtract(_count).compareTo(BigDecimal.ZERO) < 0) {
            UI.appMsgAlert(getActivity(), getString(R.string.card_product_count_error, card.stockquantity));
            return;
        }

        // A guest has no server cart, so the stored cart JSON is the only copy to change.
        if (!Gateway.instance.isAuthorization()) {
            // A guest's line is rebuilt with the new quantity, every other field kept.
            Database db = Gateway.instance.getDatabase();
            // The whole stored cart is parsed, and lines that do not match are mapped to
            // themselves unchanged.
            MyArray<Card> cards = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray());
            cards = cards.map(new MyMapper<Card, Card>() {
                @Override
                public Card apply(Card c) {
                    if (!isLine(c, card)) return c;
                    return new Card(c.id, c.name, null, null, null, c.vendorid, c.shortdescription, null,
                            c.producttypeid, c.price, c.oldprice, null, null, null, null, null, null, null, null,
                            count, c.shoppingcarttypeid, c.attributesxml, null, null, null, null, null,
                            c.stockquantity, c.minstockquantity, c.creditguarantorminamount, c.afterpaycart,
                            c.creditcart, c.categoryid, c.categoryname, null, c.creditprice, c.images, c.credit);
                }
            });
            // The cart is written back before reloadContent, because the guest branch there
            // re-renders straight from storage.
            db.value.card.set(JsonOutput.stringify(cards, Card.JSON_ADAPTER.toArray()));
            reloadContent();
            return;
        }

        // The two fixed key-value pairs are sent unchanged with every cart-change request in this
        // class.
        Map<String, String> map = new HashMap<>();
        map.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        map.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        // This endpoint takes action 5 for quantity changes and 6 for removal.
        map.put("action", "5");
        // The product is identified by id and cart_type, and the attribute is always sent empty.
        map.put("product_id", card.id);
        map.put("cart_type", String.valueOf(CART_TYPE));
        map.put("attribute", "");
        map.put("count", count);
        // The screen keeps its current rows until the server accepts the change and reloadContent
        // runs.
        send(map);
    }

    /**
     * Called only from the Yes action of the delete confirmation.
     */
    private void removeProduct(final Card card) {
        if (!Gateway.instance.isAuthorization()) {
            // A guest's line is dropped from the local cart.
            Database db = Gateway.instance.getDatabase();
            MyArray<Card> cards = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray());
            // Every stored line with the same id and cart type is dropped, while the same product
            // in another cart type stays.
            cards = cards.filter(new MyPredicate<Card>() {
                @Override
                public boolean apply(Card c) {
                    return !isLine(c, card);
                }
            });
            db.value.card.set(JsonOutput.stringify(cards, Card.JSON_ADAPTER.toArray()));
            reloadContent();
            return;
        }

        // Removal uses action 6 and, unlike the quantity change, carries no count or attribute.
        Map<String, String> map = new HashMap<>();
        map.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        map.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        map.put("action", "6");
        map.put("cart_type", String.valueOf(CART_TYPE));

        // The id is concatenated with an empty string to make sure a string value is put in the
        // map.
        map.put("product_id", card.id + "");
        send(map);
    }

    /**
     * Posts a change of the server cart; the local cart is refreshed only after the server accepts
     * it.
     */
    private void send(Map<String, String> map) {
        // Runs USER_SET_JSON under a wait dialog. A reply status of "0" shows the server's msg as
        // a confirmation and reloads the cart. Any other status shows msg as an alert and leaves
        // the cart unchanged. A reply that cannot be parsed is shown as an error, and a failed job
        // shows its throwable.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(Const.USER_SET_JSON, map), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String dat) {
                        try {
                            JSONObject object = new JSONObject(dat);
                            if ("0".equals(object.getString("status"))) {
                                UI.appMsgConfirm(getActivity(), object.getString("msg"));
                                reloadContent();
                            } else {
                                UI.appMsgAlert(getActivity(), object.getString("msg"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable t) {
                        UI.appMsgAlert(getActivity(), t);
                    }
                });
    }

    /**
     * A cart line is one product in one cart type.
     */
    private static boolean isLine(Card c, Card line) {
        // Example: id "12" in cart type "1" matches only another line with id "12" and type "1",
        // not one with type "2".
        return line.id.equals(c.id) && line.shoppingcarttypeid.equals(c.shoppingcarttypeid);
    }

    /**
     * For a logged-in user fetches the cart list and stores it; a guest's cart is already stored.
     * Then refreshes the parent card screen, this fragment and the cart count badge.
     */
    private void reloadContent() {
        // A guest's change is already stored, so the refresh runs at once without a request.
        if (!Gateway.instance.isAuthorization()) {
            // The activity's content fragment is expected to be a CardFragment; the cast assumes
            // it.
            CardFragment contentFragment = (CardFragment) Mold.getContentFragment(getActivity());
            contentFragment.reloadContent(true, false);
            reload();
            UIHelper.reloadCardCount();
            return;
        }
        // The full cart list is fetched, because a signed-in user's cart is kept on the server.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(Const.N_CARD_LIST, "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String dat) {
                        // Stored before the reloads below, because CardData builds its lists from
                        // this stored value.
                        Gateway.instance.getDatabase().value.card.set(dat);
                        CardFragment contentFragment = (CardFragment) Mold.getContentFragment(getActivity());
                        contentFragment.reloadContent(true, false);
                        CardPayFragment.this.reload();
                        UIHelper.reloadCardCount();
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable t) {
                        UI.appMsgAlert(getActivity(), t);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops job callbacks from reaching this fragment after it is stopped.
        jobMate.stopListening();
    }
}
