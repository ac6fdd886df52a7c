/*
 * Takes a guarantor's bank card number and expiry, checks them on the device, then runs three
 * requests in order: a card validation call, a request that texts a code to the card holder, and
 * an SMS code check that returns two tokens. The validation handler calls sendSmsCodeToPhone only
 * when the server reports a true status. A successful send locks the card fields. The continue
 * button reads the same fields again rather than keeping earlier values. After a successful code
 * check, continueCheckout turns the tokens into a GuarantCard and opens the delivery step. All
 * requests go through the shared jobMate.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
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
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.common.widget.BankCardWatcher;
import uz.greenwhite.esavdo.common.widget.BankMonthYearWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAddress;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgGuarantAccept;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutGuarantCardFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * Runs all three requests of this screen; onStop calls stopListening on it so their callbacks
     * are detached when the fragment stops.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    /**
     * The arguments travel as a parcelable through Mold, and getArgGuarantAccept reads them back
     * from there, so the fragment is expected to be built by this factory.
     */
    public static CheckoutGuarantCardFragment newInstance(ArgGuarantAccept args) {
        return Mold.parcelableArgumentNewInstance(CheckoutGuarantCardFragment.class, args);
    }

    public ArgGuarantAccept getArgGuarantAccept() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // vsRoot is used by every later handler, so those run only after this inflation.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_guarant_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        vsRoot.id(R.id.btn_get_sms_code).setOnClickListener(this);
        vsRoot.id(R.id.btn_continue).setOnClickListener(this);

        // The watchers format the typed card number and MM/YY text; later checks strip spaces
        // first, so "8600 1234 5678 9012" counts as 16 digits.
        vsRoot.editText(R.id.card_number)
                .addTextChangedListener(new BankCardWatcher());
        vsRoot.editText(R.id.card_validity_period)
                .addTextChangedListener(new BankMonthYearWatcher());

        // Seeds the card number field with the "8600" prefix through UIHelper.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.card_number), "8600");
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    public void onClick(View view) {
        // Every click goes through the authorization dialog check first, and when it returns true
        // neither button handler runs.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_get_sms_code:
                validateCreditBankCard();
                break;
            case R.id.btn_continue:
                smsValid();
                break;
        }
    }

    /**
     * Checks run in this order: both fields filled, expiry exactly 5 characters, card exactly 16
     * digits, card different from the customer's, expiry outlasting the longest credit period.
     * Only then is the server called.
     */
    private void validateCreditBankCard() {
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        String validityPeriod = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(validityPeriod)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // Five characters after removing spaces fits the MM/YY form, for example "08/27", which
        // the later split turns into month "08" and year "27".
        if (validityPeriod.length() != 5) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        if (cardNumber.length() != 16) {
            UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
            return;
        }
        ArgGuarantAccept args = getArgGuarantAccept();
        // The typed number is passed through BankCard.getCardNumber so it is compared in the same
        // form as the customer's stored card number.
        if (args.bankCard.cardNumber.equals(BankCard.getCardNumber(cardNumber))) {
            UI.appMsgAlert(getActivity(), "Банковские карты заказчика и поручателя должны быть разными!");
            return;
        }
        final String[] dateSplit = validityPeriod.split("/");
        // longest credit period among the ordered items
        Integer maxPeriod = args.card
                .map(new MyMapper<Card, Integer>() {
                    @Override
                    public Integer apply(Card card) {
                        // Each periodCount is a string and is parsed here, so a non-numeric value
                        // throws NumberFormatException out of this method.
                        return Integer.parseInt(card.credit.periodCount);
                    }
                })
                .sort(new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        // The arguments are compared in reverse, so the sort is descending and
                        // get(0) is the largest value; periods 3, 12, 6 sort to 12, 6, 3 and give
                        // 12.
                        return t1.compareTo(integer);
                    }
                })
                .get(0);
        // The year part goes first and the month second; "08/27" passes year "27", month "08" and
        // the maximum period.
        if (!Api.validateBankCardYearAndMonth(dateSplit[1], dateSplit[0], maxPeriod)) {
            UI.appMsgAlert(getActivity(), "Из за истечения срока карты, данная карта не может быть гарантом!");
            return;
        }
        // The request body pairs the typed card number with the logged-in user's phone, sent as
        // the username.
        User user = Gateway.instance.getUser();
        Map<String, String> data = new HashMap<>();
        data.put("cardnumber", cardNumber);
        data.put("username", user.phone);
        String json = JsonOutput.stringify(data, JsonAdapter.STRING.toMap());
        ActionJob job = new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", json);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject map = new JSONObject(result);
                            // Only a true status moves on to the SMS step. The two-digit year is
                            // widened by prefixing "20", so "27" becomes "2027".
                            if (map.getBoolean("status")) {
                                sendSmsCodeToPhone(cardNumber, dateSplit[0], "20" + dateSplit[1]);
                            } else {
                                UI.alertError(getActivity(),
                                        getString(R.string.checkout_validate_credit_bank_card_error, cardNumber));
                            }
                        } catch (Exception e) {
                            // A malformed reply or a missing status key throws inside the try and
                            // is shown as an error instead of escaping the callback.
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    /**
     * Sends the card number, month and four-digit year as query values. The string status "0" is
     * the only success case.
     */
    private void sendSmsCodeToPhone(String cardNumber, String month, String yea) {
        Map<String, String> query = new HashMap<>();
        query.put("bankcardNumber", cardNumber);
        query.put("bankcardExpdateYear", yea);
        query.put("bankCardExpdateMonth", month);
        ActionJob actionJob = ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", query);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, actionJob)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String res) {
                        try {
                            JSONObject object = new JSONObject(res);
                            String status = object.getString("status");
                            if ("0".equals(status)) {
                                UI.dialog().title("").message(object.getString("message"))
                                        .positive(R.string.close, Util.NOOP)
                                        .show(getActivity());
                                // Once the code is sent, the card fields are disabled so smsValid
                                // re-reads the same number and expiry the code was sent for.
                                vsRoot.editText(R.id.card_number).setEnabled(false);
                                vsRoot.editText(R.id.card_validity_period).setEnabled(false);
                            } else {
                                String error = object.getString("message");
                                // When the server gives an empty message, the generic resource
                                // text is shown instead.
                                if (TextUtils.isEmpty(error)) {
                                    error = getString(R.string.something_is_wrong_try_again);
                                }
                                UI.alertError(getActivity(), error);
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }


    /**
     * Re-reads the card fields instead of keeping earlier values. It needs a non-empty SMS code
     * and an expiry that splits into exactly two parts before anything is sent.
     */
    private void smsValid() {
        final String cardNumber = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String[] dateSplit = vsRoot.editText(R.id.card_validity_period).getText().toString()
                .replace(" ", "").split("/");
        final String smsCode = vsRoot.editText(R.id.sms_code).getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            UI.appMsgAlert(getActivity(), R.string.fill_in_the_sms_code);
            return;
        }
        // Text without a slash, such as "0827", splits into one part and is refused here.
        if (dateSplit.length != 2) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        String month = dateSplit[0];
        String year = "20" + dateSplit[1];
        // The body is built by hand. Each value is wrapped and escaped by JSONObject.quote, giving
        // a clientInfo object with the card data and a password field holding the SMS code.
        String body = "{\"clientInfo\":{\"bankcardNumber\":" + JSONObject.quote(cardNumber) + ",\"bankCardExpdateMonth\":" + JSONObject.quote(month) + ",\"bankcardExpdateYear\":" + JSONObject.quote(year) + "},\"password\":" + JSONObject.quote(smsCode) + "}";
        ActionJob actionJob = ActionJob.newInstancePaycard("api/External/ValidateSms", body);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, actionJob, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String res) {
                        try {
                            final JSONObject object = new JSONObject(res);
                            // getBoolean throws when status is absent or not boolean; the catch
                            // below shows that as an error.
                            boolean status = object.getBoolean("status");
                            if (status) {
                                String token = object.getString("token");
                                String token2 = object.getString("token2");
                                // Both tokens are read with getString, so if either is missing an
                                // exception is thrown and checkout does not continue.
                                continueCheckout(cardNumber, dateSplit[0], "20" + dateSplit[1], token, token2);
                            } else {
                                UI.alertError(getActivity(), object.getString("message"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    /**
     * Copies every field of the incoming arguments into ArgAddress and adds the GuarantCard built
     * from the guarantor user and this card's data. It then pushes the credit delivery step.
     */
    public void continueCheckout(String cardNumber, String month, String year, String token, String token2) {
        ArgGuarantAccept args = getArgGuarantAccept();

        GuarantCard card = new GuarantCard(args.guarantUser, cardNumber, month, year, token, token2);
        ArgAddress argAddress = new ArgAddress(
                args.card,
                args.paymentMethod,
                args.innNumber,
                args.hasRecipient,
                args.bankCard,
                card
        );
        Mold.addContent(getActivity(), CheckoutCreditDeliverFragment.newInstance(argAddress));
    }

}
