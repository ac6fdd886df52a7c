/*
 * Works in three steps: onActivityCreated shows the due amount and fetches the saved cards,
 * showResult builds one clickable row per card, and a tap leads through confirmPay to pay. Both
 * requests go through the shared jobMate behind a wait dialog, and onStop stops it listening. The
 * due amount is recomputed from the argument's COPayment each time it is needed, so the heading,
 * the confirmation text and the posted sum use the same formula.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.COPayment;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.credit_order.pay.argument.ArgCOPaymentMethod;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Pays one instalment of a credit order with one of the user's saved bank cards. Shows the amount
 * still due and one row per card; a confirmed tap pays the whole due amount and returns to the
 * order's details, which reload the schedule.
 */
public class COPaymentMethodFragment extends MyMoldContentFragment {

    public static COPaymentMethodFragment newInstance(ArgCOPaymentMethod arg) {
        return Mold.parcelableArgumentNewInstance(COPaymentMethodFragment.class, arg);
    }

    public ArgCOPaymentMethod getArgCOPaymentMethod() {
        return Mold.parcelableArgument(this);
    }

    /**
     * One JobMate serves both the card list request and the payment request, and onStop stops it.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_co_payment_method);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        COPayment payment = getArgCOPaymentMethod().coPayment;
        // The heading uses the instalment's period and the due amount rather than paymentsum, so a
        // partly paid instalment shows only what remains.
        vsRoot.textView(R.id.tv_payment_sum).setText(getString(R.string.co_payment_sum,
                payment.paymentperiod, Api.simpleMoneyFormat(getDueSum())));

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.N_BANK_CARDS, "bank_card"),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            // The response is parsed as a JSON array of cards, and a malformed
                            // response ends in an error alert with no rows drawn.
                            showResult(JsonInput.parse(result, BankCard.JSON_ADAPTER.toArray()));
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable th) {
                        // A failed request only shows an alert, and the card list stays empty.
                        UI.appMsgAlert(getActivity(), th);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the back stack, not only on first creation.
        UIHelper.reloadCardCount();
    }

    /**
     * What is left to pay on this instalment: paymentsum minus the sum already paid, as
     * CODetailFragment computes it for the pay button.
     */
    private BigDecimal getDueSum() {
        COPayment payment = getArgCOPaymentMethod().coPayment;
        // Both values are decimal strings, for example paymentsum "150000" and sum "40000.50" give
        // 109999.50, and BigDecimal keeps the cents exact where double arithmetic could round
        // them.
        return new BigDecimal(payment.paymentsum).subtract(new BigDecimal(payment.sum));
    }

    private void showResult(MyArray<BankCard> cards) {
        LinearLayout llCards = vsRoot.id(R.id.ll_bank_card_list);
        // Clears old rows so that a repeated load does not duplicate the list.
        llCards.removeAllViews();
        for (final BankCard card : cards) {
            // Each card reuses the e_address_row layout, with the number from getCardNumber in
            // text and the card name in text_detail.
            ViewSetup vsRow = new ViewSetup(getActivity(), R.layout.e_address_row);
            vsRow.textView(R.id.text).setText(card.getCardNumber());
            vsRow.textView(R.id.text_detail).setText(card.name);
            vsRow.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When showAouthDialog returns true the tap ends here and no confirmation is
                    // shown.
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }
                    confirmPay(card);
                }
            });
            llCards.addView(vsRow.view);
        }
    }

    private void confirmPay(final BankCard card) {
        // The confirmation repeats the due amount and the card number, and only the yes button
        // calls pay while no does nothing.
        UI.dialog()
                .title("")
                .message(getString(R.string.co_payment_confirm,
                        Api.simpleMoneyFormat(getDueSum()), card.getCardNumber()))
                .negative(R.string.no, Util.NOOP)
                .positive(R.string.yes, new Command() {
                    @Override
                    public void apply() {
                        pay(card);
                    }
                })
                .show(getActivity());
    }

    private void pay(BankCard card) {
        COPayment payment = getArgCOPaymentMethod().coPayment;

        Map<String, String> params = new HashMap<>();
        // The action code is sent as given, and the other ids come from the COPayment argument and
        // the chosen card.
        params.put("action", "6");
        params.put("creditItemId", payment.credititemid);
        params.put("paymentId", payment.id);
        params.put("cardId", card.id);
        // toPlainString keeps the sum free of exponent notation, so a value such as 1E+5 is sent
        // as 100000.
        params.put("sum", getDueSum().toPlainString());

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.ORDER_JSON, params), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Status "0" is the only reply treated as success, and any other
                            // status falls to the else branch.
                            if ("0".equals(object.getString("status"))) {
                                UI.appMsgAlert(getActivity(), R.string.co_payment_success);
                                // CODetailFragment is recreated from the back stack and loads
                                // the schedule again, so the instalment shows as paid.
                                Mold.popContent(getActivity());
                            } else {
                                // A generic retry message is used unless the reply carries its own
                                // msg text.
                                String message = getString(R.string.something_is_wrong_try_again);
                                if (object.has("msg")) {
                                    message = object.getString("msg");
                                }
                                UI.appMsgAlert(getActivity(), message);
                            }
                        } catch (Exception e) {
                            // Catches a non-JSON reply or a missing status key, so a bad response
                            // ends in an alert rather than a crash.
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.appMsgAlert(getActivity(), e);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the jobs started through jobMate in onActivityCreated and pay.
        jobMate.stopListening();
    }
}
