/*
 * Drives the bank-card step of a credit application in two phases, each started by its own button.
 * "Get SMS code" checks the card fields locally and sends the card number and the user's phone to
 * ValidateCreditBankCardNumber twice: checkUserCredit, then validateCreditBankCard. Only then does
 * sendSmsCodeToPhone ask the card service to text the holder, and on success the card fields are
 * locked. "Continue" (smsValid) sends the same card data with the typed code to ValidateSms. Its
 * two tokens go to continueRequest, which opens the address step. Every request runs through the
 * shared jobMate behind a waiting dialog.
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
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.common.widget.BankCardWatcher;
import uz.greenwhite.esavdo.common.widget.BankMonthYearWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRAddress;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRBankCard;
import uz.greenwhite.esavdo.ui.submit_request.bean.SRBankCard;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRBankCardFragment extends MyMoldContentFragment implements View.OnClickListener {

    private ViewSetup vsRoot;
    /**
     * Shared by all four requests; onStop calls stopListening on it each time the fragment stops.
     */
    private final JobMate jobMate = new JobMate();

    public static SRBankCardFragment newInstance(ArgSRBankCard arg) {
        return Mold.parcelableArgumentNewInstance(SRBankCardFragment.class, arg);
    }

    public ArgSRBankCard getArgSRBankCard() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_bank_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);
        // Both buttons go through onClick below, which dispatches on the view id.
        vsRoot.id(R.id.btn_get_sms_code).setOnClickListener(this);
        vsRoot.id(R.id.btn_continue).setOnClickListener(this);
        vsRoot.editText(R.id.card_number).addTextChangedListener(new BankCardWatcher());
        vsRoot.editText(R.id.card_validity_period).addTextChangedListener(new BankMonthYearWatcher());
        // The card number field is given the literal "8600" through UIHelper.pasteTextInFocus when
        // the screen is set up.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.card_number), "8600");
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so a request still running when the user leaves has its listening
        // stopped together with the fragment.
        jobMate.stopListening();
    }

    @Override
    public void onClick(View v) {
        // When showAouthDialog returns true, neither button does anything more; the user has to
        // press it again afterwards.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                checkUserCredit();
                break;
            case R.id.btn_continue:
                smsValid();
                break;
        }
    }

    private void checkUserCredit() {
        // Spaces are removed before the length checks, so a typed "8600 1234 5678 9012" becomes 16
        // digits and passes.
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String cardValidityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardValidityPeriod)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // Exactly five characters are required, matching the "MM/YY" form named in the alert, for
        // example "05/27".
        if (cardValidityPeriod.length() != 5) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        if (cardNumber.length() != 16) {
            UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
            return;
        }
        ArgSRBankCard arg = getArgSRBankCard();

        // For "05/27" the split gives ["05", "27"]; the year part (split[1]) is passed first and
        // the month second, with the credit's period count parsed as an int.
        String[] split = cardValidityPeriod.split("/");
        if (!Api.validateBankCardYearAndMonth(split[1], split[0], Integer.parseInt(arg.credit.periodcount))) {
        UI.appMsgAlert(getActivity(), "Из за истечения срока карты, данная карта не может быть гарантом!");
        return;
        }
        User user = Gateway.instance.getUser();
        Map<String, String> map = new HashMap<>();
        map.put("cardnumber", cardNumber);
        map.put("username", user.phone);
        String requestJson = JsonOutput.stringify(map, JsonAdapter.STRING.toMap());
        // The request body is a flat JSON object with "cardnumber" and "username", where username
        // is the logged-in user's phone.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", requestJson),
                R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    Object object = json.get("status");
                    // Success is accepted either as boolean true or as integer 1 in "status"; any
                    // other value, or a missing key, goes to the error branch or the catch.
                    if ((object instanceof Boolean && (boolean)object)
                            || (object instanceof Integer && 1 == (int)object)) {
                        // Leads into the second round, which repeats the same request before the
                        // SMS is sent.
                        validateCreditBankCard();
                    } else {
                        // An absent "message" reads as empty and falls back to the generic text.
                        String errorMessage = Util.nvl(json.optString("message"), "");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.checkout_validate_credit_error);
                        }
                        UI.alertError(getActivity(), errorMessage);
                    }
                } catch (Exception ex) {
                    UI.alertError(getActivity(), ex);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    /**
     * Repeats the field checks and the ValidateCreditBankCardNumber request from checkUserCredit,
     * but without the expiry-versus-period check. It reads the fields again at the time of the
     * call, and it is reached only from checkUserCredit's success branch.
     */
    private void validateCreditBankCard() {
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String cardValidityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");

        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardValidityPeriod)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        if (cardValidityPeriod.length() != 5) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        if (cardNumber.length() != 16) {
            UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
            return;
        }
        final String[] split = cardValidityPeriod.split("/");
        User user = Gateway.instance.getUser();
        Map<String, String> map = new HashMap<>();
        map.put("cardnumber", cardNumber);
        map.put("username", user.phone);
        String requestJson = JsonOutput.stringify(map, JsonAdapter.STRING.toMap());
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", requestJson), R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Here "status" must be readable as a boolean; an integer 1, which
                    // checkUserCredit accepts, makes getBoolean throw, and the catch shows the
                    // exception.
                    boolean status = json.getBoolean("status");
                    if (status) {
                        // Expiry year is entered as YY
                        sendSmsCodeToPhone(cardNumber, split[0], "20" + split[1]);
                    } else {
                        // The failure text is formatted with the card number, so the user sees
                        // which number was refused.
                        UI.alertError(getActivity(), getString(R.string.checkout_validate_credit_bank_card_error, cardNumber));
                    }
                } catch (Exception ex) {
                    UI.alertError(getActivity(), ex);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    /**
     * Sends the card number with its expiry month and four-digit year, for example "05" and
     * "2027", to the card service's SendSmsToCardHolder endpoint.
     */
    private void sendSmsCodeToPhone(String pan, String monthExpire, String yearExpire) {
        Map<String, String> clientInfo = new HashMap<>();
        clientInfo.put("bankcardNumber", pan);
        clientInfo.put("bankcardExpdateYear", yearExpire);
        clientInfo.put("bankCardExpdateMonth", monthExpire);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", clientInfo)).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // "status" is compared as the string "0"; that value is treated as success and
                    // anything else as an error.
                    if ("0".equals(object.getString("status"))) {
                        UI.dialog().title("").message(object.getString("message")).positive(R.string.close, Util.NOOP).show(getActivity());
                        // Locking both fields means smsValid later reads the same card number and
                        // expiry that the SMS was sent for.
                        vsRoot.editText(R.id.card_number).setEnabled(false);
                        vsRoot.editText(R.id.card_validity_period).setEnabled(false);
                    } else {
                        String message = object.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.something_is_wrong_try_again);
                        }
                        UI.alertError(getActivity(), message);
                    }
                } catch (Exception ex) {
                    UI.alertError(getActivity(), ex);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    /**
     * The card fields are read without the length checks; only an expiry without its "/" is
     * refused. After a successful send they are locked and hold values that were already checked.
     */
    private void smsValid() {
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String cardValidityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        // Both "05/27" and "0527" pass the emptiness check; only the split length below tells them
        // apart, because "0527" splits to a single element.
        final String[] split = cardValidityPeriod.split("/");
        String smsCode = vsRoot.editText(R.id.sms_code).getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            UI.appMsgAlert(getActivity(), R.string.fill_in_the_sms_code);
            return;
        }
        if (split.length != 2) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        final String monthExpire = split[0];
        final String yearExpire = "20" + split[1];
        // The JSON is built by hand, with JSONObject.quote adding the quotes and escaping each
        // value, giving {"clientInfo":{...},"password":"<code>"}.
        final String json = "{\"clientInfo\":{\"bankcardNumber\":" + JSONObject.quote(cardNumber) + ",\"bankCardExpdateMonth\":" + JSONObject.quote(monthExpire) + ",\"bankcardExpdateYear\":" + JSONObject.quote(yearExpire) + "},\"password\":" + JSONObject.quote(smsCode) + "}";
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/ValidateSms", json), R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        // "token" becomes the access token and "token2" the external profile id;
                        // both are required, and getString throws into the catch if either is
                        // missing.
                        String accessToken = object.getString("token");
                        String extProfileId = object.getString("token2");
                        // The year is rebuilt from split in the same way as yearExpire, so "27" is
                        // passed as "2027".
                        continueRequest(cardNumber, split[0], "20" + split[1], accessToken, extProfileId);
                    } else {
                        UI.alertError(getActivity(), object.getString("message"));
                    }
                } catch (Exception ex) {
                    UI.alertError(getActivity(), ex);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    /**
     * Wraps the card data and the incoming argument into ArgSRAddress and pushes
     * SRAddressFragment. The card number goes through BankCard.getCardNumber before it is stored
     * in SRBankCard.
     */
    public void continueRequest(String cardNumber, String month, String year, String accessToken, String extProfileId) {
        ArgSRBankCard argSRBankCard = getArgSRBankCard();
        SRBankCard srBankCard = new SRBankCard(BankCard.getCardNumber(cardNumber), month, year, accessToken, extProfileId);
        ArgSRAddress arg = new ArgSRAddress(srBankCard, argSRBankCard);
        Mold.addContent(getActivity(), SRAddressFragment.newInstance(arg));
    }
}
