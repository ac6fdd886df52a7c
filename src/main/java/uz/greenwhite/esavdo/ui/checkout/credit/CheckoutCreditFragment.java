/*
 * Shows a credit checkout summary and submits the order in three chained server steps.
 * onActivityCreated builds an HTML summary from the signed-in user and the parcelable argument:
 * client, credit totals from calculateCredit, prepayment method, bank card and delivery address.
 * It shows the summary with Html.fromHtml. The confirm button runs confirmationCheckout; a reply
 * with status "0" starts clearCart, whose own status "0" reply starts reloadCard. Every request
 * goes through the single jobMate behind a please-wait dialog, and onStop calls stopListening on
 * that same jobMate.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.card.CardIndexFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgCheckoutCredit;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutCreditFragment extends MyMoldContentFragment {

    /**
     * Mold stores the argument in the new instance, and getArgCheckoutCredit reads that same
     * argument back whenever the summary or the request is built.
     */
    public static CheckoutCreditFragment newInstance(ArgCheckoutCredit argCheckoutCredit) {
        return Mold.parcelableArgumentNewInstance(CheckoutCreditFragment.class, argCheckoutCredit);
    }

    public ArgCheckoutCredit getArgCheckoutCredit() {
        return Mold.parcelableArgument(this);
    }

    /**
     * One JobMate is shared by the order, cart-clear and card-reload requests, so the
     * stopListening call in onStop covers all three.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Set in onCreateView; onActivityCreated reads the button and the text view through it, so it
     * must already exist by then.
     */
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_credit);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        // When UIApi.showAouthDialog returns true the click ends before any request is built. Any
        // exception thrown while the order JSON is assembled is shown as an error alert instead of
        // escaping the handler.
        vsRoot.id(R.id.btn_confirmation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }

                    confirmationCheckout();
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        });

        // The user's fields are read without a null check, so Gateway must return a signed-in user
        // here.
        User user = Gateway.instance.getUser();
        ArgCheckoutCredit argCheckoutCredit = getArgCheckoutCredit();

        // Each section is a bold heading followed by its lines, joined with <br/>, with a blank
        // line (two breaks) between sections; the whole string is rendered once at the end.
        StringBuilder text = new StringBuilder();

        text.append("<b>").append(getString(R.string.checkout_client)).append("</b><br/>")
                .append(user.firstName).append(" ")
                .append(user.lastName).append("<br/><br/>");

        text.append("<b>").append(getString(R.string.checkout_credit)).append("</b><br/>");
        // calculateCredit appends its three lines and its own trailing breaks, so nothing is
        // appended here after the call.
        calculateCredit(argCheckoutCredit, text);

        text.append("<b>").append(getString(R.string.checkout_prepaid_method)).append("</b><br/>")
                .append(argCheckoutCredit.paymentMethod.name)
                .append("<br/><br/>");

        text.append("<b>").append(getString(R.string.checkout_bank_card)).append("</b><br/>")
                .append(argCheckoutCredit.bankCard.cardNumber)
                .append("<br/><br/>");

        // Prints the last name before the first name, then email and phone after their localized
        // labels, then address2 before address1.
        text.append("<b>").append(getString(R.string.checkout_address_deliver)).append("</b><br/>")
                .append(argCheckoutCredit.address.lastName).append(" ").append(argCheckoutCredit.address.firstName)
                .append("<br/>")
                .append(getString(R.string.email)).append(": ").append(argCheckoutCredit.address.email)
                .append("<br/>")
                .append(getString(R.string.phone)).append(": ").append(argCheckoutCredit.address.phone)
                .append("<br/>")
                .append(argCheckoutCredit.address.address2)
                .append("<br/>")
                .append(argCheckoutCredit.address.address1)
                .append("<br/>");

        vsRoot.textView(R.id.checkout_information).setText(Html.fromHtml(text.toString()));
    }

    /**
     * Totals the prepayment, period payment and total of every card's credit in BigDecimal, so no
     * binary floating-point rounding creeps into the sums. For example, two cards with period
     * payments 120000 and 80000 give a monthly line of 200000. An empty card list leaves all three
     * totals at zero.
     */
    private void calculateCredit(ArgCheckoutCredit argCheckoutCredit, StringBuilder text) {
        BigDecimal totalPrepayment = BigDecimal.ZERO, totalMonthPay = BigDecimal.ZERO, totalSum = BigDecimal.ZERO;
        for (Card card : argCheckoutCredit.card) {
            totalPrepayment = totalPrepayment.add(new BigDecimal(card.credit.prepayment));
            totalMonthPay = totalMonthPay.add(new BigDecimal(card.credit.periodPay));
            totalSum = totalSum.add(new BigDecimal(card.credit.total));
        }

        // toPlainString keeps large totals out of exponent notation (for example 1E+6) before
        // Api.simpleCreditFormat formats them for the localized placeholder.
        text.append(getString(R.string.checkout_credit_total_sum, Api.simpleCreditFormat(totalSum.toPlainString())))
                .append("<br/>");
        text.append(getString(R.string.checkout_credit_prepay, Api.simpleCreditFormat(totalPrepayment.toPlainString())))
                .append("<br/>");
        text.append(getString(R.string.checkout_pay_month, Api.simpleCreditFormat(totalMonthPay.toPlainString())))
                .append("<br/>");
        // Together with the last line's break, this leaves the blank gap that separates the credit
        // block from the next section.
        text.append("<br/><br/>");
    }

    /**
     * Builds the order body: products as id/count pairs, the buyer's card, tokens, address and
     * payment system, and the guarantor's name, phone and card. It posts the body as action "5" to
     * orderJSON.jsp. JSON errors are thrown to the click handler, which alerts them.
     */
    private void confirmationCheckout() throws Exception {
        ArgCheckoutCredit argCheckoutCredit = getArgCheckoutCredit();

        // One entry is added per card in the argument, so an empty list sends an empty "products"
        // array.
        JSONArray jsonArray = new JSONArray();
        for (Card card : argCheckoutCredit.card) {
            JSONObject product = new JSONObject();
            product.put("id", card.id);
            product.put("count", card.quantity);
            jsonArray.put(product);
        }

        User user = Gateway.instance.getUser();

        JSONObject entity = new JSONObject();

        entity.put("action", "5");
        entity.put("userName", user.firstName);
        entity.put("cardNumber", argCheckoutCredit.bankCard.cardNumber);

        // The expiry is sent as the month and the year joined with a slash only when a month is
        // present; otherwise an empty string is sent.
        if (!TextUtils.isEmpty(argCheckoutCredit.bankCard.month)) {
            entity.put("cardExpire", argCheckoutCredit.bankCard.month + "/" + argCheckoutCredit.bankCard.year);
        } else {
            entity.put("cardExpire", "");
        }

        entity.put("cardToken", argCheckoutCredit.bankCard.token);
        // token2 counts as absent when it is empty or the literal text "null", and an empty string
        // is sent in that case.
        if (TextUtils.isEmpty(argCheckoutCredit.bankCard.token2) || "null".equals(argCheckoutCredit.bankCard.token2)) {
            entity.put("cardTokenPaycom", "");
        } else {
            entity.put("cardTokenPaycom", argCheckoutCredit.bankCard.token2);
        }
        entity.put("products", jsonArray);
        entity.put("addressId", argCheckoutCredit.address.id);
        entity.put("paySystemName", argCheckoutCredit.paymentMethod.systemName);
        // ITN, gITN, cardNumber2 and cardExpire2 are always sent empty.
        entity.put("ITN", "");

        // The guarantor card and its user are dereferenced directly, so both must be filled in the
        // argument.
        entity.put("gName", argCheckoutCredit.guarantCard.user.name);
        entity.put("gSurname", argCheckoutCredit.guarantCard.user.surname);
        entity.put("gPhone", argCheckoutCredit.guarantCard.user.phone);
        entity.put("gCardNumber", argCheckoutCredit.guarantCard.cardNumber);

        if (!TextUtils.isEmpty(argCheckoutCredit.guarantCard.cardMonth)) {
            entity.put("gCardExpire", argCheckoutCredit.guarantCard.cardMonth + "/" + argCheckoutCredit.guarantCard.cardYear);
        } else {
            entity.put("gCardExpire", "");
        }

        entity.put("gCardToken", argCheckoutCredit.guarantCard.token);
        if (TextUtils.isEmpty(argCheckoutCredit.guarantCard.token2) || "null".equals(argCheckoutCredit.guarantCard.token2)) {
            entity.put("gCardTokenPaycom", "");
        } else {
            entity.put("gCardTokenPaycom", argCheckoutCredit.guarantCard.token2);
        }

        entity.put("gITN", "");
        entity.put("cardNumber2", "");
        entity.put("cardExpire2", "");

        // On status "0" a success event is logged for each product and then clearCart starts. Any
        // other status logs one failure event per product, with the server's msg as the cause, and
        // then alerts that msg. Both logging blocks only print their own exceptions, so a logging
        // error never stops clearCart or the alert.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("orderJSON.jsp", entity.toString()), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if ("0".equals(jsonObject.getString("status"))) {

                                // log event
                                try {
                                    for (Card card : getArgCheckoutCredit().card) {
                                        ESavdoApp.logEvent(String.format("Goods-\"%s\" credit success", card.name));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                clearCart();
                            } else {

                                // log event
                                try {
                                    for (Card card : getArgCheckoutCredit().card) {
                                        Map<String, String> params = new HashMap<>();
                                        // Util.nvl falls back to "error" as the logged cause when
                                        // msg comes back null.
                                        params.put("Cause", Util.nvl(jsonObject.getString("msg"), "error"));
                                        ESavdoApp.logEvent(String.format("Goods-\"%s\" credit failed", card.name), params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                UI.alertError(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.alertError(getActivity(), err);
                    }
                });
    }

    /**
     * Second step, run after a successful order: it posts action "7" with cart_type "3" and two
     * fixed key/value pairs to userSetJSON.jsp. Status "0" moves on to reloadCard; any other
     * status alerts the server's msg, and the chain stops.
     */
    public void clearCart() {
        Map<String, String> params = new HashMap<>();
        params.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        params.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        params.put("action", "7");
        params.put("cart_type", "3");
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", params), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if ("0".equals(jsonObject.getString("status"))) {
                                reloadCard();
                            } else {
                                UI.alertError(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.alertError(getActivity(), err);
                    }
                });
    }

    /**
     * Final step: fetches the card list, stores the raw reply in the local database's card value,
     * parses it and shows the completion dialog. OK opens the main screen when the list is empty;
     * otherwise it opens the card index and finishes this activity. A failed fetch shows a generic
     * try-again message rather than the error.
     */
    private void reloadCard() {
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        Gateway.instance.getDatabase().value.card.set(data);

                        // The parsed list is final so that the OK command can read it when the
                        // dialog is confirmed later.
                        final MyArray<Card> cards = JsonInput.parse(data, Card.JSON_ADAPTER.toArray());

                        UI.dialog().title("").message(R.string.checkout_complete)
                                .positive(R.string.ok, new Command() {
                                    @Override
                                    public void apply() {
                                        if (cards.isEmpty()) {
                                            MainIndexFragment.open(getActivity());
                                        } else {
                                            CardIndexFragment.open(getActivity());
                                            getActivity().finish();
                                        }
                                    }
                                }).show(getActivity());
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), R.string.something_is_wrong_try_again);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, against the same jobMate that all three requests use.
        jobMate.stopListening();
    }

}
