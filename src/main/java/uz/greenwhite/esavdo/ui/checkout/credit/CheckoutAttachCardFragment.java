/*
 * Attaches a bank card as the credit payment method during checkout, in three server steps. The
 * SMS button checks the number and expiry locally, then asks the server whether the card number is
 * acceptable for the current user. If it is, the server is asked to send an SMS code to the card
 * holder, and both card fields are locked. The continue button sends the card details with the
 * typed code, and gets two tokens back. These go into a BankCard, and the flow moves on to the
 * guarantor screen or the delivery-address screen. All requests share one JobMate, which onStop
 * tells to stop listening.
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
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAttachCard;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgGuarantor;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutAttachCardFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * Packs the arguments as the fragment's parcelable argument; getArgAttachCard reads them back
     * as the same ArgAttachCard.
     */
    public static CheckoutAttachCardFragment newInstance(ArgAttachCard args) {
        return Mold.parcelableArgumentNewInstance(CheckoutAttachCardFragment.class, args);
    }

    public ArgAttachCard getArgAttachCard() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Every request on this screen runs through this one JobMate, with a wait dialog; onStop stops
     * it listening.
     */
    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_attach_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);
        vsRoot.id(R.id.btn_get_sms_code).setOnClickListener(this);
        vsRoot.id(R.id.btn_continue).setOnClickListener(this);

        // Both fields are later read with spaces removed, so the checks see the bare 16-digit
        // number and a 5-character expiry such as 12/25.
        vsRoot.editText(R.id.card_number).addTextChangedListener(new BankCardWatcher());
        vsRoot.editText(R.id.card_validity_period).addTextChangedListener(new BankMonthYearWatcher());

        // Starts the card number field with the 8600 prefix.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.card_number), "8600");
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    public void onClick(View view) {
        // If UIApi.showAouthDialog returns true, the click is dropped and neither request starts.
        if (UIApi.showAouthDialog(getActivity())) return;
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
     * First step of the flow: local checks, then the period check against the order, then the
     * server check of the card number, then sendSmsCodeToPhone.
     */
    private void validateCreditBankCard() {
        final String number = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        String mm = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");

        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(mm)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }

        // Only the length is checked here, so "12/25" passes, and the split below turns it into
        // month "12" and year "25".
        if (mm.length() != 5) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }

        if (number.length() != 16) {
            UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
            return;
        }

        // The longest credit period among the cards in the order
        Integer periodCount = getArgAttachCard().card.map(new MyMapper<Card, Integer>() {
            @Override
            public Integer apply(Card input) {
                return Integer.parseInt(input.credit.periodCount);
            }
        }).sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Sorts in descending order, so index 0 holds the longest period; for cards with
                // periods 6, 12 and 3 the result is 12.
                return o2.compareTo(o1);
            }
        }).get(0);

        final String[] cardInfo = mm.split("/");
        // Passes the two-digit year, then the month, then the longest credit period; a false
        // result means the card cannot serve as guarantor for that term.
        if (!Api.validateBankCardYearAndMonth(cardInfo[1], cardInfo[0], periodCount)) {
            UI.appMsgAlert(getActivity(),
                    "Из за истечения срока карты, данная карта не может быть гарантом!");
            return;
        }
        User user = Gateway.instance.getUser();
        // The body is a JSON object of strings: the card number, and the logged-in user's phone
        // sent as username.
        Map<String, String> params = new HashMap<>();
        params.put("cardnumber", number);
        params.put("username", user.phone);
        String data = JsonOutput.stringify(params, JsonAdapter.STRING.toMap());
        ActionJob job = new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", data);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean status = json.getBoolean("status");
                            if (status) {
                                // Only a true status leads on to the SMS step; the year is widened
                                // to four digits, so "25" becomes "2025".
                                sendSmsCodeToPhone(number, cardInfo[0], "20".concat(cardInfo[1]));
                            } else {
                                String msg = getString(R.string.checkout_validate_credit_bank_card_error, number);
                                UI.appMsgAlert(getActivity(), msg);
                            }
                        } catch (Exception err) {
                            // A reply that is not JSON, or has no boolean status, lands here and
                            // is shown as an error.
                            UI.alertError(getActivity(), err);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    /**
     * Asks the payment service to text a code to the card holder; mm is the two-digit month and yy
     * the four-digit year.
     */
    private void sendSmsCodeToPhone(final String cardNumber, final String mm, final String yy) {
        Map<String, String> params = new HashMap<>();
        params.put("bankcardNumber", cardNumber);
        params.put("bankcardExpdateYear", yy);
        params.put("bankCardExpdateMonth", mm);
        ActionJob job = ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", params);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            // Unlike the other replies, success here is the string status "0", and
                            // the server's own message is shown to the user.
                            if ("0".equals(status)) {
                                UI.dialog().title("").message(json.getString("message"))
                                        .positive(R.string.close, Util.NOOP)
                                        .show(getActivity());
                                // Locks the card fields after the code is sent, so the values
                                // smsValid reads again are the ones the code was issued for.
                                vsRoot.editText(R.id.card_number).setEnabled(false);
                                vsRoot.editText(R.id.card_validity_period).setEnabled(false);
                            } else {
                                String msg = json.getString("message");
                                // If the server gives an empty message, a generic try-again text
                                // is shown instead.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.something_is_wrong_try_again);
                                }
                                UI.appMsgAlert(getActivity(), msg);
                            }
                        } catch (Exception err) {
                            UI.alertError(getActivity(), err);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    /**
     * Second step: reads the card fields again, and needs only a non-empty code and an expiry that
     * splits into exactly two parts on "/".
     */
    private void smsValid() {
        final String number = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String mmYy = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        final String[] cardInfo = mmYy.split("/");
        String smsCode = vsRoot.editText(R.id.sms_code).getText().toString();

        if (TextUtils.isEmpty(smsCode)) {
            UI.appMsgAlert(getActivity(), R.string.fill_in_the_sms_code);
            return;
        }
        if (cardInfo.length != 2) {
            UI.appMsgAlert(getActivity(), "Неверный срок периода (MM/YY)!");
            return;
        }
        final String mm = cardInfo[0];
        // Same widening as before: "12/25" gives mm "12" and yy "2025".
        final String yy = "20".concat(cardInfo[1]);

        // The body is built by hand as {"clientInfo":{number, month, year},"password":code};
        // JSONObject.quote wraps each value in quotes and escapes it.
        final StringBuilder data = new StringBuilder();
        data.append("{\"clientInfo\":{");
        data.append("\"bankcardNumber\":").append(JSONObject.quote(number));
        data.append(",\"bankCardExpdateMonth\":").append(JSONObject.quote(mm));
        data.append(",\"bankcardExpdateYear\":").append(JSONObject.quote(yy));
        data.append("}");
        data.append(",\"password\":").append(JSONObject.quote(smsCode));
        data.append("}");
        ActionJob job = ActionJob.newInstancePaycard("api/External/ValidateSms", data.toString());
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean status = json.getBoolean("status");
                            if (status) {
                                // Both token and token2 must be present; if either is missing,
                                // getString throws, and the catch below shows the error.
                                String token = json.getString("token");
                                String token2 = json.getString("token2");
                                continueCheckout(number, cardInfo[0], "20".concat(cardInfo[1]),
                                        token, token2);
                            } else {
                                UI.appMsgAlert(getActivity(), json.getString("message"));
                            }
                        } catch (Exception err) {
                            UI.alertError(getActivity(), err);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    /**
     * Third step: turns the verified card and its tokens into a BankCard, then chooses the next
     * screen while passing on the order data from ArgAttachCard.
     */
    public void continueCheckout(String cardNumber, String mm, String yy, String token, String token2) {
        User user = Gateway.instance.getUser();
        final ArgAttachCard argAttachCard = getArgAttachCard();
        // Card type is the literal "credit", the second field is the literal string "null", and
        // the number goes through BankCard.getCardNumber.
        BankCard bankCard = new BankCard("credit",
                "null", BankCard.getCardNumber(cardNumber), mm, yy, token, token2);
        // A guarantor is asked for only when the order has a recipient and the user has no VIP
        // card (vipCard empty or "0"). Otherwise the flow goes straight to delivery with
        // GuarantCard.DEFAULT.
        if (argAttachCard.hasRecipient && (TextUtils.isEmpty(user.vipCard) || "0".equals(user.vipCard))) {
            ArgGuarantor args = new ArgGuarantor(argAttachCard.card, argAttachCard.paymentMethod,
                    argAttachCard.innNumber, argAttachCard.hasRecipient, bankCard);
            Mold.addContent(getActivity(), CheckoutGuarantorFragment.newInstance(args));
        } else {
            ArgAddress args = new ArgAddress(argAttachCard.card, argAttachCard.paymentMethod,
                    argAttachCard.innNumber, argAttachCard.hasRecipient, bankCard, GuarantCard.DEFAULT);
            Mold.addContent(getActivity(), CheckoutCreditDeliverFragment.newInstance(args));
        }
    }

}
