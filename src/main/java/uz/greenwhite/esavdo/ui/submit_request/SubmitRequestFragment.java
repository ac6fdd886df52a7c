/*
 * Shows a summary of a credit purchase request and submits it as an order. On activity creation
 * the fragment builds an HTML summary from the cached user and the ArgSubmitRequest. The summary
 * covers client, product, computed credit figures, payment method, bank card and delivery address.
 * The confirm button checks auth and then calls confirmationCheckout, which posts one JSON object
 * to addOrderJSON.jsp through the jobMate. A status of "0" logs an analytics event and shows a
 * success dialog that opens the main index and finishes the activity. Any other status shows the
 * server's message or a default one.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSubmitRequest;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SubmitRequestFragment extends MyMoldContentFragment {

    /**
     * Runs the order job; onStop stops listening on it.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static SubmitRequestFragment newInstance(ArgSubmitRequest arg) {
        // Stores the argument that getArgSubmitRequest reads back for both the summary and the
        // order body.
        return Mold.parcelableArgumentNewInstance(SubmitRequestFragment.class, arg);
    }

    public ArgSubmitRequest getArgSubmitRequest() {
        return Mold.parcelableArgument(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_confirm);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        vsRoot.id(R.id.btn_confirmation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmationCheckout declares Exception, and any throw during body building,
                // such as a missing card or guarantor field, is shown here as an error alert.
                try {
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }
                    confirmationCheckout();
                } catch (Exception ex) {
                    UI.alertError(getActivity(), ex);
                }
            }
        });

        final User user = Gateway.instance.getUser();
        final ArgSubmitRequest arg = getArgSubmitRequest();

        StringBuilder sb = new StringBuilder();

        // Each section is a bold heading followed by lines joined with br tags, and the whole
        // string is rendered once by Html.fromHtml at the end.
        sb.append("<b>")
                .append(getString(R.string.checkout_client))
                .append("</b><br/>")
                .append(user.firstName)
                .append(" ")
                .append(user.lastName)
                .append("<br/><br/>");

        sb.append("<b>")
                .append(getString(R.string.sr_product))
                .append("</b><br/>")
                .append(getString(R.string.sr_name, arg.userData.productName))
                .append("<br/>")
                .append(getString(R.string.sr_store, arg.userData.address))
                .append("<br/>")
                .append(getString(R.string.sr_seller, arg.userData.sellerName))
                .append("<br/>")
                .append(getString(R.string.sr_phone, arg.userData.phone))
                .append("<br/>")
                .append(getString(R.string.sr_price, Api.simpleMoneyFormat(arg.userData.price)))
                .append("<br/>")
                .append(getString(R.string.sr_count, arg.userData.count))
                .append("<br/><br/>");

        sb.append("<b>")
                .append(getString(R.string.checkout_credit))
                .append("</b><br/>");
        // The credit figures are appended in the middle of the summary, so calculateCredit writes
        // into the same builder in order.
        calculateCredit(arg, sb);

        sb.append("<b>")
                .append(getString(R.string.checkout_prepaid_method))
                .append("</b><br/>")
                .append(arg.paymentMethod.name)
                .append("<br/><br/>");

        sb.append("<b>")
                .append(getString(R.string.checkout_bank_card))
                .append("</b><br/>")
                .append(arg.bankCard.cardNumber)
                .append("<br/><br/>");

        sb.append("<b>")
                .append(getString(R.string.checkout_address_deliver))
                .append("</b><br/>")
                .append(arg.address.lastName)
                .append(" ")
                .append(arg.address.firstName)
                .append("<br/>")
                .append(getString(R.string.email))
                .append(": ")
                .append(arg.address.email)
                .append("<br/>")
                .append(getString(R.string.phone))
                .append(": ")
                .append(arg.address.phone)
                .append("<br/>")
                .append(arg.address.address2)
                .append("<br/>")
                .append(arg.address.address1)
                .append("<br/>");

        // Html.fromHtml turns the bold and br tags into styled text; user-entered values are
        // inserted into the markup unescaped.
        vsRoot.textView(R.id.checkout_information).setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    private void calculateCredit(ArgSubmitRequest arg, StringBuilder sb) {
        // Each accumulator starts at zero and receives exactly one add, so it ends equal to the
        // single value computed below.
        BigDecimal TotalSumRub = BigDecimal.ZERO;
        BigDecimal PayItemRub = BigDecimal.ZERO;
        BigDecimal PrepayRub = BigDecimal.ZERO;

        // Total with margin, truncated to int. For count 2, price 1000 and margin 10, 2 * 1000 *
        // 1.1 gives 2200.
        int TotalAmountRub = (int) (Integer.parseInt(arg.userData.count) * Double.parseDouble(arg.userData.price) * (1. + Double.parseDouble(arg.credit.marginpercent) / 100));
        // Prepayment is a truncated share of that total: with 20 percent, 2200 gives 440.
        int InitPayRub = (int) (TotalAmountRub * Double.parseDouble(arg.credit.prepaymentpercent) / 100);
        // The remainder is split over the periods and truncated. With 6 periods, (2200 - 440) / 6
        // = 293.33, which becomes 293.
        int itemPayRub = (int) ((TotalAmountRub - InitPayRub) / Double.parseDouble(arg.credit.periodcount));
        PrepayRub = PrepayRub.add(new BigDecimal(InitPayRub));
        PayItemRub = PayItemRub.add(new BigDecimal(itemPayRub));
        // total = prepayment + number of periods * monthly payment
        TotalSumRub = TotalSumRub.add(new BigDecimal(InitPayRub).add(new BigDecimal(arg.credit.periodcount).multiply(new BigDecimal(itemPayRub))));

        // Each figure goes through toPlainString, so Api.moneyFormat receives digits without an
        // exponent.
        sb.append(getString(R.string.checkout_credit_total_sum, Api.moneyFormat(TotalSumRub.toPlainString()))).append("<br/>");
        sb.append(getString(R.string.checkout_credit_prepay, Api.moneyFormat(PrepayRub.toPlainString()))).append("<br/>");
        sb.append(getString(R.string.checkout_pay_month, Api.moneyFormat(PayItemRub.toPlainString()))).append("<br/>");
        sb.append("<br/><br/>");
    }

    private void confirmationCheckout() throws Exception {
        // Both values are re-read on each click; arg carries everything the order body needs.
        final ArgSubmitRequest arg = getArgSubmitRequest();
        final User user = Gateway.instance.getUser();

        JSONObject obj = new JSONObject();
        obj.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        obj.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");

        // Action 15 and the credit type id identify the request, and count and cost are sent as
        // the raw strings the user entered.
        obj.put("action", 15);
        obj.put("creditTypeId", arg.credit.id);
        obj.put("count", arg.userData.count);
        obj.put("cost", arg.userData.price);
        obj.put("userName", user.firstName);

        // The combined seller field joins address, seller name and phone with spaces, while the
        // same three values also go out separately.
        obj.put("saler", String.format("%s %s %s", arg.userData.address, arg.userData.sellerName, arg.userData.phone));
        obj.put("salerName", arg.userData.sellerName);
        obj.put("salerPhone", arg.userData.phone);
        obj.put("shopName", arg.userData.address);

        obj.put("cardNumber", arg.bankCard.cardNumber);
        obj.put("cardToken", arg.bankCard.token);
        obj.put("cardTokenPaycom", arg.bankCard.token2);
        // Expiry is month and year joined by a slash, month first.
        obj.put("cardExpire", String.format("%s/%s", arg.bankCard.cardMonth, arg.bankCard.cardYear));

        obj.put("productName", arg.userData.productName);
        obj.put("productId", "0");
        obj.put("addressId", arg.address.id);
        obj.put("paySystemName", arg.paymentMethod.systemName);

        obj.put("ITN", arg.innNumber);

        // The g-prefixed keys mirror the main card fields for the guarantor card and its owner's
        // name, phone and tax number.
        obj.put("gName", arg.guarantCard.user.name);
        obj.put("gSurname", arg.guarantCard.user.surname);
        obj.put("gPhone", arg.guarantCard.user.phone);
        obj.put("gCardNumber", arg.guarantCard.cardNumber);
        obj.put("gCardToken", arg.guarantCard.token);
        obj.put("gCardTokenPaycom", arg.guarantCard.token2);
        obj.put("gCardExpire", String.format("%s/%s", arg.guarantCard.cardMonth, arg.guarantCard.cardYear));
        obj.put("gITN", arg.guarantCard.user.inn);

        // The second card fields are always sent empty.
        obj.put("cardNumber2", "");
        obj.put("cardExpire2", "");

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("addOrderJSON.jsp", obj.toString()), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            // Only a status equal to "0" counts as success; any other value takes
                            // the error branch.
                            if ("0".equals(response.getString("status"))) {

                                // Analytics is wrapped in its own try, so a logging failure never
                                // blocks the success dialog.
                                try {
                                    final Map<String, String> eventParams = new HashMap<>();
                                    eventParams.put("Model Name", arg.userData.productName);
                                    eventParams.put("Price", arg.userData.price);
                                    eventParams.put("Count", arg.userData.count);
                                    ESavdoApp.logEvent("Goods-Send request succeed", eventParams);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                UI.dialog().title("")
                                        .message("Успешно выполнено!")
                                        .positive(R.string.ok, new Command() {
                                            @Override
                                            public void apply() {
                                                // Opens the main index and then finishes the current
                                                // activity, so back navigation does not return to
                                                // this flow.
                                                MainIndexFragment.open(getActivity());
                                                getActivity().finish();
                                            }
                                        })
                                        .show(getActivity());
                            } else {
                                // The default text is used only when the response has no "msg"
                                // key.
                                String msg = getString(R.string.something_is_wrong_try_again);
                                if (response.has("msg")) {
                                    msg = response.getString("msg");
                                }
                                UI.alertError(getActivity(), msg);
                            }
                        } catch (Exception ex) {
                            UI.alertError(getActivity(), ex);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable ex) {
                        // Uses the outer fragment explicitly to get the activity for the failure
                        // alert.
                        UI.alertError(SubmitRequestFragment.this.getActivity(), ex);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the job started in confirmationCheckout, so its result is not delivered after
        // the fragment stops.
        jobMate.stopListening();
    }

}
