/*
 * Shows the credit-type items of the shopping cart, lets the user change quantities or remove
 * items, and starts credit checkout. reload() reads CardData from the Mold host, builds one row
 * per credit item, and sums the credit totals. It then stores a CreditValidate as the tag of the
 * total view, and openCreditCheckout reads that tag later, so reload must have run before checkout
 * is tapped. Quantity changes and removals are sent as server jobs. On success, reloadContent
 * fetches the cart list again, writes it to the gateway database, and refreshes both the parent
 * CardFragment and this fragment. All requests run through one JobMate, and onStop calls
 * stopListening on it.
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
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutAcceptFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CreditValidate;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAccept;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgInn;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.ShortHtml;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CardCreditFragment extends Fragment {

    /**
     * Shared by the checkout validation, quantity update, removal and cart reload requests.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Matches the shoppingcarttypeid "3" that CardData.makeCredit filters on. It is sent as
     * cart_type in cart requests and passed into ArgInn for checkout.
     */
    public static final int CART_TYPE = 3;


    private ViewSetup vsRoot;

    public static CardCreditFragment newInstance() {
        return new CardCreditFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // vsRoot is used by reload and every handler, so later callbacks depend on this inflation
        // having happened first.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_card_credit_content);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the click listeners are attached, so the CreditValidate tag on the total
        // view exists before any checkout tap.
        reload();

        vsRoot.id(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreditCheckout();
            }
        });

        // The text view and the button start the same checkout flow.
        vsRoot.id(R.id.tv_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreditCheckout();
            }
        });

        vsRoot.id(R.id.btn_continue_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen and then finishes the activity hosting this fragment.
                MainIndexFragment.open(getActivity());
                getActivity().finish();
            }
        });
    }

    /**
     * A user who is not authorized only gets a dialog offering login, and no request is sent.
     * Otherwise the card number is validated on the server. A positive status opens the credit
     * accept screen with this cart's credit items.
     */
    private void openCreditCheckout() {
        User user = Gateway.instance.getUser();
        if (!Gateway.instance.isAuthorization()) {
            UI.dialog().title("")
                    .message("Пожалуйста, авторизуйтесь")
                    .negative("Позже", Util.NOOP)
                    .positive("Авторизоватся", new Command() {
                        @Override
                        public void apply() {
                            NOLoginFragment.open(getActivity());
                        }
                    })
                    .show(getActivity());
            return;
        }

        // Read before the request and captured by the callback, so the accept screen receives the
        // items as they were when checkout was tapped.
        CardData cardData = Mold.getData(getActivity());
        // Set by reload; this cast and the later field reads depend on reload having run.
        final CreditValidate cv = (CreditValidate) vsRoot.textView(R.id.credit_total).getTag();

        Map<String, String> params = new HashMap<>();
        // The card number is sent as "0" and the user's phone as the username. The map is
        // serialized to a JSON object of strings.
        params.put("cardnumber", "0");
        params.put("username", user.phone);

        String json = JsonOutput.stringify(params, JsonAdapter.STRING.toMap());
        ActionJob job = new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", json);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String dat) {
                        try {
                            JSONObject object = new JSONObject(dat);
                            // status is checked by type. Boolean true and integer 1 both count as
                            // success, so {"status":1} passes while {"status":"1"} takes the error
                            // branch.
                            Object status = object.get("status");

                            if ((status instanceof Boolean) && (boolean) status
                                    || (status instanceof Integer) && (1 == (int) status)) {
                                // The items, the cart type and two values from the tag that reload
                                // set are packed into the argument for the accept screen.
                                ArgInn inn = new ArgInn(cardData.credit, CART_TYPE, cv.hasRecipient, cv.guarantMaxAmount);
                                ArgAccept accept = new ArgAccept("", inn);
                                Mold.addContent(getActivity(), CheckoutAcceptFragment.newInstance(accept));
                            } else {
                                // optString yields an empty string for a missing key, and an empty
                                // reason falls back to the generic credit validation error text.
                                String reason = Util.nvl(object.optString("message"), "");
                                if (TextUtils.isEmpty(reason))
                                    reason = getString(R.string.checkout_validate_credit_error);
                                UI.alertError(getActivity(), reason);
                            }
                        } catch (Exception e) {
                            // Malformed JSON, a missing status key, or a missing tag ends here.
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable t) {
                        // Transport or job failures are shown here instead of in the done branch.
                        UI.appMsgAlert(getActivity(), t);
                    }
                });
    }


    /**
     * With no data or no credit items, only the empty-cart block is shown and the method returns
     * before touching the rows or the total view. In that case the total view's tag is left as it
     * was.
     */
    public void reload() {
        final CardData data = Mold.getData(getActivity());
        if (data == null || data.credit.isEmpty()) {
            vsRoot.id(R.id.ll_card_empty).setVisibility(View.VISIBLE);
            vsRoot.id(R.id.card_scroll).setVisibility(View.GONE);
            vsRoot.id(R.id.ll_pay_info).setVisibility(View.GONE);
            return;
        }
        vsRoot.id(R.id.ll_card_empty).setVisibility(View.GONE);
        vsRoot.id(R.id.card_scroll).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.ll_pay_info).setVisibility(View.VISIBLE);

        LinearLayout layout = vsRoot.id(R.id.ll_card_pay_row);
        // Old rows are cleared so that repeated reloads do not stack duplicate rows.
        layout.removeAllViews();

        BigDecimal credit_total = BigDecimal.ZERO;
        BigDecimal all_total_qty = BigDecimal.ZERO;
        // Stays null until the first card sets it, and later cards do not change it. If there are
        // no cards the method has already returned, so the null fallback below only matters after
        // an empty loop.
        BigDecimal guarantorMinAmount = null;

        for (final Card card : data.credit) {
            {
                if (guarantorMinAmount == null) {
                    guarantorMinAmount = new BigDecimal(card.creditguarantorminamount);
                }
            }
            final ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_card_pay_row);
            vs.textView(R.id.product_name).setText(card.name);
            // Prepayment and monthly payment are cut to whole numbers by intValue before
            // formatting, so 1500.75 is shown as 1500.
            CharSequence price = UI.html()
                    .v("Аванс: ").c("#16c021").v(Api.simpleCreditFormat(new BigDecimal(card.credit.prepayment).intValue())).v(" сум").c().br()
                    .v("Период: ").c("#16c021").v(card.credit.periodCount).v(" мес.").c().br()
                    .v("В месяц: ").c("#16c021").v(Api.simpleCreditFormat(new BigDecimal(card.credit.periodPay).intValue())).v(" сум").c()
                    .html();
            vs.textView(R.id.product_price).setText(price);

            vs.editText(R.id.count).setOnEditorActionListener(null);
            vs.editText(R.id.count).setText(card.quantity);

            vs.editText(R.id.count).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // An IME Done action or an Enter key-down applies the count. event can be null
                    // for IME actions, so it is checked before its key code is read.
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

            vs.id(R.id.tv_plus_quant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EditText editText = vs.editText(R.id.count);
                        // Adds one to the typed value, so "2" becomes "3", then sends the change.
                        // Text that is not a number throws, is printed, and sends nothing.
                        BigDecimal value = new BigDecimal(editText.getText().toString());
                        editText.setText(value.add(BigDecimal.ONE).toPlainString());
                        changeCount(editText, card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            vs.id(R.id.tv_minus_quant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EditText editText = vs.editText(R.id.count);
                        BigDecimal value = new BigDecimal(editText.getText().toString());
                        // Clamps at 1: "1" becomes 0, which is set back to "1". changeCount then
                        // sees the unchanged quantity and sends nothing. intValue drops fractions,
                        // so "2.5" becomes 1.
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

            // Only the first image is loaded, with the launcher icon as placeholder.
            if (card.images.nonEmpty()) {
                Picasso.get().load(card.images.get(0).img)
                        .placeholder(R.drawable.ic_launcher)
                        .into(vs.imageView(R.id.image));
            }
            layout.addView(vs.view);

            // Each item's credit cost is prepayment + periodCount × periodPay; for example, 100000
            // + 12 × 50000 = 700000. Quantity is not part of this sum; it only feeds
            // all_total_qty.
            final BigDecimal total = new BigDecimal(card.credit.prepayment).add(new BigDecimal(card.credit.periodCount).multiply(new BigDecimal(card.credit.periodPay)));
            {
                credit_total = credit_total.add(total);
                all_total_qty = all_total_qty.add(new BigDecimal(card.quantity));
            }
        }
        {
            TextView view = vsRoot.textView(R.id.credit_total);

            // True only when the credit total is strictly above the guarantor minimum, which
            // counts as zero when absent. 700000 against 500000 is true, and equal amounts give
            // false.
            final boolean validAmountGuarant =
                    credit_total.subtract(Util.nvl(guarantorMinAmount, BigDecimal.ZERO))
                            .compareTo(BigDecimal.ZERO) > 0;

            view.setTag(new CreditValidate(validAmountGuarant, credit_total, Util.nvl(guarantorMinAmount, BigDecimal.ZERO)));
            // intValue truncates any fractional part of the total before formatting.
            view.setText(String.format("%s сум", Api.simpleCreditFormat(credit_total.intValue())));
        }

        ShortHtml html = UI.html().v(Api.moneyFormat(credit_total))
                .v(" ").v(getString(R.string.sum));
        // The quantity suffix is shown unless the summed quantity is exactly one. compareTo
        // ignores scale, so "1.0" also hides it, while 3 shows " 3 товара".
        if (all_total_qty.compareTo(BigDecimal.ONE) != 0)
            html.v(" ").v(all_total_qty.toPlainString()).v(" товара");
        vsRoot.textView(R.id.tv_pay_total_text).setText(html.html());
    }

    /**
     * An unchanged value sends nothing. Empty, "0" or above-stock counts only show an alert. For
     * example, stock 5 and count 6 gives 5 − 6 = −1 < 0, which is rejected. A valid count is sent
     * to the server, and a success status reloads the cart.
     */
    private void changeCount(EditText editText, Card card) {
        String count = editText.getText().toString();
        if (card.quantity.equals(count)) {
            return;
        }
        if (TextUtils.isEmpty(count)) {
            UI.appMsgAlert(getActivity(), R.string.card_product_count);
            return;
        }
        if ("0".equals(count)) {
            UI.appMsgAlert(getActivity(), R.string.card_product_count_min_one);
            return;
        }
        BigDecimal _count = new BigDecimal(count);
        if (new BigDecimal(card.stockquantity).subtract(_count).compareTo(BigDecimal.ZERO) < 0) {
            UI.appMsgAlert(getActivity(), getString(R.string.card_product_count_error, card.stockquantity));
            return;
        }
        Map<String, String> map = new HashMap<>();
        // These two fixed pairs are sent with both the update and the removal requests.
        map.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        map.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        // This class uses action "5" for a quantity update and "6" for a removal.
        map.put("action", "5");
        map.put("product_id", card.id);
        map.put("cart_type", String.valueOf(CART_TYPE));
        map.put("attribute", "");
        map.put("count", count);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", map), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String dat) {
                        try {
                            JSONObject object = new JSONObject(dat);
                            // Success is status "0"; getString also turns a numeric 0 into "0".
                            // Either way, msg is shown and the cart is fetched again.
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

    private void removeProduct(Card card) {
        Map<String, String> map = new HashMap<>();
        map.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        map.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        map.put("action", "6");
        map.put("cart_type", String.valueOf(CART_TYPE));

        // Concatenation turns the id into a string, so a null id is sent as "null".
        map.put("product_id", card.id + "");
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", map), R.string.please_wait)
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
     * The fresh card list must be written to the database before the reloads, because CardData
     * parses the list from that database value. The order is therefore: write the data, refresh
     * the parent, refresh this fragment, then update the badge count.
     */
    private void reloadContent() {
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String dat) {
                        Gateway.instance.getDatabase().value.card.set(dat);
                        // The cast requires the activity's content fragment to be a CardFragment;
                        // any other type throws ClassCastException inside the callback.
                        CardFragment contentFragment = (CardFragment) Mold.getContentFragment(getActivity());
                        contentFragment.reloadContent(true, false);
                        CardCreditFragment.this.reload();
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
        // Pairs with the jobMate used by every request in this fragment.
        jobMate.stopListening();
    }
}
