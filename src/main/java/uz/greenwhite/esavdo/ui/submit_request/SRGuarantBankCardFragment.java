/*
 * Collects a guarantor's bank card, confirms it by SMS and passes it on to the request submission
 * screen. A tap on the SMS button runs validateCreditBankCard, which checks the number and expiry
 * locally and asks the server whether the card is acceptable; on success it calls
 * sendSmsCodeToPhone. A tap on continue runs smsValid, which sends the typed code with the card
 * details and, given two tokens back, calls continueCheckout. All three requests run through the
 * one jobMate behind a wait dialog, and the card fields are locked once the SMS is sent.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.GuarantCard;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.common.widget.BankCardWatcher;
import uz.greenwhite.esavdo.common.widget.BankMonthYearWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantAccept;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSubmitRequest;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRGuarantBankCardFragment extends MyMoldContentFragment implements View.OnClickListener {

    private ViewSetup vsRoot;
    /**
     * Shared by all three requests on this screen; onStop stops listening on it.
     */
    public final JobMate jobMate = new JobMate();

    /**
     * Stores arg with Mold as this fragment's parcelable argument, which getArgSRGuarantAccept
     * reads back.
     */
    public static SRGuarantBankCardFragment newInstance(ArgSRGuarantAccept arg) {
        return Mold.parcelableArgumentNewInstance(SRGuarantBankCardFragment.class, arg);
    }

    public ArgSRGuarantAccept getArgSRGuarantAccept() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_guarant_bank_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        vsRoot.id(R.id.btn_get_sms_code).setOnClickListener(this);
        vsRoot.id(R.id.btn_continue).setOnClickListener(this);
        // Every later read of these two fields strips spaces before measuring, so spacing in the
        // text does not count toward the 16 and 5 character checks.
        vsRoot.editText(R.id.card_number).addTextChangedListener(new BankCardWatcher());
        vsRoot.editText(R.id.card_validity_period).addTextChangedListener(new BankMonthYearWatcher());
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.card_number), "8600");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the card count is refreshed each time the screen comes back, not
        // only when it is first shown.
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    public void onClick(View v) {
        // When showAouthDialog returns true the click is dropped and neither button's action runs.
        if (UIApi.showAouthDialog(getActivity())) return;
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                validateCreditBankCard();
                break;
            case R.id.btn_continue:
                smsValid();
                break;
        }
    }

    /*----------VALIDATE-CARD------------*/
    private void validateCreditBankCard() {
        // With spaces removed, "8600 1234 5678 9012" becomes 16 characters and passes the length
        // check below.
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String validityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(validityPeriod)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // Expects the MM/YY shape, for example "03/27"; the split on "/" further down reads both
        // parts.
        if (validityPeriod.length() != 5) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }

        if (cardNumber.length() != 16) {
            UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
            return;
        }
        ArgSRGuarantAccept guarantAccept = getArgSRGuarantAccept();
        // The guarantor's number must differ from the applicant's card carried in the argument.
        // Both are compared in their masked form.
        if (guarantAccept.bankCard.cardNumber.equals(BankCard.getCardNumber(cardNumber))) {
            UI.appMsgAlert(getActivity(), "Банковские карты заказчика и поручателя должны быть разными!");
            return;
        }
        // For "03/27" split is ["03", "27"]; the year part is passed first, then the month, then
        // the credit's period count parsed as an integer, and a card failing this check is refused
        // as guarantor.
        final String[] split = validityPeriod.split("/");
        if (!Api.validateBankCardYearAndMonth(split[1], split[0], Integer.parseInt(guarantAccept.credit.periodcount))) {
            UI.appMsgAlert(getActivity(), "Из за истечения срока карты, данная карта не может быть гарантом!");
            return;
        }
        User user = Gateway.instance.getUser();
        // The server check is keyed by the bare card number and the logged-in user's phone, sent
        // as username.
        Map<String, String> params = new HashMap<>();
        params.put("cardnumber", cardNumber);
        params.put("username", user.phone);
        String json = JsonOutput.stringify(params, JsonAdapter.STRING.toMap());

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", json),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        try {
                            // Only a true status moves on to the SMS step; the expiry goes on as
                            // month "03" and a four-digit year such as "2027", made by prefixing
                            // "20".
                            if (new JSONObject(data).getBoolean("status")) {
                                sendSmsCodeToPhone(cardNumber, split[0], "20" + split[1]);
                            } else {
                                // A false status shows an error naming the entered card number; a
                                // reply that is not valid JSON or lacks status falls into the
                                // catch and is shown as an error too.
                                UI.alertError(getActivity(), getString(R.string.checkout_validate_credit_bank_card_error, cardNumber));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        // Failures of the request itself arrive here rather than in onDone.
                        UI.alertError(getActivity(), error);
                    }
                });
    }

    /**
     * Asks the card service to text a code to the card holder; the caller passes a two-digit month
     * and a four-digit year.
     */
    private void sendSmsCodeToPhone(String cardNumber, String cardExpdateMonth, String cardExpdateYear) {
        Map<String, String> params = new HashMap<>();
        params.put("bankcardNumber", cardNumber);
        params.put("bankcardExpdateYear", cardExpdateYear);
        params.put("bankCardExpdateMonth", cardExpdateMonth);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", params))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // Here success is the string "0" in status, unlike the boolean status
                            // that the other two replies are read with.
                            if ("0".equals(json.getString("status"))) {
                                UI.dialog().title("").message(json.getString("message"))
                                        .positive(R.string.close, Util.NOOP)
                                        .show(getActivity());
                                vsRoot.editText(R.id.card_number).setEnabled(false);
                                vsRoot.editText(R.id.card_validity_period).setEnabled(false);
                            } else {
                                String msg = json.getString("message");
                                // An empty message is replaced by a generic try-again text, so the
                                // error dialog is never blank.
                                msg = (TextUtils.isEmpty(msg)) ? getString(R.string.something_is_wrong_try_again) : msg;
                                UI.alertError(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        UI.alertError(getActivity(), error);
                    }
                });
    }

    /**
     * The card fields are read again and not re-checked, but an expiry without its "/" is refused.
     * After a successful SMS send they are disabled, so they still hold the checked values.
     */
    private void smsValid() {
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        // For "03/27" this gives ["03", "27"]; anything that does not split into exactly two parts
        // is refused below.
        final String[] validityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "").split("/");
        String sms = vsRoot.editText(R.id.sms_code).getText().toString();
        if (TextUtils.isEmpty(sms)) {
            UI.appMsgAlert(getActivity(), R.string.fill_in_the_sms_code);
            return;
        }
        if (validityPeriod.length != 2) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }

        final String month = validityPeriod[0];
        // The year is sent with four digits, so "27" becomes "2027".
        final String year = "20" + validityPeriod[1];
        // values are quoted so user input cannot break the JSON structure
        String json = "{\"clientInfo\":{\"bankcardNumber\":" + JSONObject.quote(cardNumber)
                + ",\"bankCardExpdateMonth\":" + JSONObject.quote(month)
                + ",\"bankcardExpdateYear\":" + JSONObject.quote(year)
                + "},\"password\":" + JSONObject.quote(sms) + "}";
        // The body is raw JSON text rather than a params map: the card sits nested under
        // clientInfo, and the SMS code goes beside it as password.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstancePaycard("api/External/ValidateSms", json),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // A true status must carry both token and token2; if either is
                            // missing, getString throws and the catch shows the error instead of
                            // continuing.
                            if (json.getBoolean("status")) {
                                String token = json.getString("token");
                                String token2 = json.getString("token2");
                                continueCheckout(cardNumber, validityPeriod[0], "20" + validityPeriod[1], token, token2);
                            } else {
                                UI.alertError(getActivity(), json.getString("message"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        UI.alertError(getActivity(), error);
                    }
                });
    }

    /**
     * Builds the guarantor card from the guarantor user in the argument, the card number run
     * through BankCard.getCardNumber as in the earlier comparison, the expiry and both tokens. It
     * then opens the submit screen, with every other field of the argument passed on unchanged.
     */
    public void continueCheckout(String cardNumber, String month, String year, String token, String token2) {
        ArgSRGuarantAccept arg = getArgSRGuarantAccept();
        GuarantCard guarantCard = new GuarantCard(arg.gUser, BankCard.getCardNumber(cardNumber), month, year, token, token2);
        ArgSubmitRequest argSubmitRequest = new ArgSubmitRequest(guarantCard, arg.innNumber, arg.address, arg.bankCard, arg.paymentMethod, arg.credit, arg.userData);
        Mold.addContent(getActivity(), SubmitRequestFragment.newInstance(argSubmitRequest));
    }

}
