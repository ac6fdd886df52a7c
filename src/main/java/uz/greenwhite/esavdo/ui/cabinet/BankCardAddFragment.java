/*
 * Adds a bank card in three server round trips, driven by two panels of one layout. The entry
 * panel's button validates the name, number and expiry and asks the payment service to send an SMS
 * code. A success dialog then switches to the verification panel, whose button posts the code. The
 * two tokens returned go with the card data to the user endpoint, and success closes the screen.
 * Each step rereads the same edit texts instead of keeping copies, and all three requests run
 * through one JobMate that onStop tells to stop listening.
 */
package uz.greenwhite.esavdo.ui.cabinet;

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
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.common.widget.BankCardWatcher;
import uz.greenwhite.esavdo.common.widget.BankMonthYearWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class BankCardAddFragment extends MyMoldContentFragment {

    public static BankCardAddFragment newInstance() {
        return new BankCardAddFragment();
    }

    /**
     * Shared by all three requests, so onStop's stopListening call covers whichever step is
     * running.
     */
    private final JobMate jobMate = new JobMate();

    /**
     * Built in onCreateView; every later method finds its views through it, so none of them may
     * run before onCreateView.
     */
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_bank_card_add);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen always starts on the entry panel, including when the activity is recreated,
        // so a pending verification step is not restored.
        vsRoot.id(R.id.ll_bank_card_add).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.ll_bank_card_verify).setVisibility(View.GONE);

        vsRoot.id(R.id.btn_save_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result ends the click here, before any field is read or any request is
                // built.
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }

                getSmsCode();
            }
        });

        // Later steps strip spaces from the number and the expiry, so spacing typed or inserted in
        // these fields never reaches a request.
        vsRoot.editText(R.id.card_number).addTextChangedListener(new BankCardWatcher());
        vsRoot.editText(R.id.card_validity_period).addTextChangedListener(new BankMonthYearWatcher());
        // Seeds the card number field with the fixed text 8600 through UIHelper.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.card_number), "8600");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, not only on first creation.
        UIHelper.reloadCardCount();
    }

    /**
     * Checks run in a fixed order: all three fields non-empty, then an expiry of exactly 5
     * characters such as "12/27", then a number of exactly 16 digits once spaces are removed, so
     * "8600 1234 5678 9012" passes. The first failure shows its own alert and sends nothing.
     */
    private void getSmsCode() {
        final String name = vsRoot.editText(R.id.card_name).getText().toString();
        final String number = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String date = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(date)) {
            if (date.length() != 5) {
                UI.appMsgAlert(getActivity(),
                        "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0441\u0440\u043e\u043a \u043f\u0435\u0440\u0438\u043e\u0434\u0430 (MM/YY)!");
                return;
            }

            if (number.length() != 16) {
                UI.appMsgAlert(getActivity(), R.string.checkout_invalid_credit_card_number);
                return;
            }

            // Index 0 is the month and index 1 the two-digit year, so "12/27" gives month "12" and
            // year "2027".
            String[] dates = date.split("/");

            Map<String, String> params = new HashMap<>();
            params.put("bankcardNumber", number);
            params.put("bankcardExpdateYear", "20" + dates[1]);
            params.put("bankCardExpdateMonth", dates[0]);

            // This step sends a parameter map, while the verification step sends a raw JSON string
            // to the same service.
            ActionJob job = ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", params);

            UIHelper.jobMateExecuteWidthDialog(this, jobMate, job)
                    .done(new Promise.OnDone<String>() {
                        @Override
                        public void onDone(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Success here is the string "0" in status, while the verification
                                // response reads status as a boolean.
                                if ("0".equals(object.getString("status"))) {
                                    // The switch to the verification panel happens only through
                                    // this dialog's OK command.
                                    UI.dialog().title("").message(object.getString("message")).positive(R.string.ok, new Command() {
                                        @Override
                                        public void apply() {
                                            showSmsCode();
                                        }
                                    }).show(getActivity());
                                } else {
                                    String message = object.getString("message");
                                    // Falls back to a generic text when the server sends an empty
                                    // message.
                                    if (TextUtils.isEmpty(message)) {
                                        message = getString(R.string.something_is_wrong_try_again);
                                    }
                                    UI.appMsgAlert(getActivity(), message);
                                }
                            } catch (Exception e) {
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
        } else {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
        }

    }

    /**
     * The verification button gets its listener only here, so it does nothing until an SMS request
     * has succeeded.
     */
    private void showSmsCode() {
        vsRoot.id(R.id.ll_bank_card_add).setVisibility(View.GONE);
        vsRoot.id(R.id.ll_bank_card_verify).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.btn_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankCardSmsCode();
            }
        });
    }

    /**
     * The number and expiry are reread from the hidden entry panel, whose fields still hold what
     * the user typed; if they were cleared the split below would have no year part.
     */
    private void bankCardSmsCode() {
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }

        String number = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        String date = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        final String[] dates = date.split("/");
        String smsCode = vsRoot.editText(R.id.sms_code).getText().toString();

        // Only emptiness is checked; the code's format is left for the server to judge.
        if (TextUtils.isEmpty(smsCode)) {
            UI.appMsgAlert(getActivity(), R.string.fill_in_the_sms_code);
            return;
        }

        String month = dates[0];
        String year = "20" + dates[1];
        // Values are quoted so user input cannot alter the JSON structure
        String post = "{\"clientInfo\":{\"bankcardNumber\":" + JSONObject.quote(number) + ",\"bankCardExpdateMonth\":" + JSONObject.quote(month) + ",\"bankcardExpdateYear\":" + JSONObject.quote(year) + "},\"password\":" + JSONObject.quote(smsCode) + "}";

        // The payment service is called here with a prebuilt JSON body instead of a map.
        ActionJob job = ActionJob.newInstancePaycard("api/External/ValidateSms", post);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // org.json's getBoolean also accepts the strings "true" and "false",
                            // so either form of status works.
                            if (object.getBoolean("status")) {
                                String token = object.getString("token");
                                String token2 = object.getString("token2");

                                // Any exception thrown while building the next request lands in
                                // the catch below and is shown with alertError.
                                addBankCard(token, token2);

                            } else {
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.appMsgAlert(getActivity(), e);
                    }
                })
        ;

    }

    /**
     * Builds the save request from the tokens given by SMS verification plus the name, number and
     * expiry reread from the entry fields. The number passes through BankCard.getCardNumber before
     * being sent, and isMain is always "0" here.
     */
    private void addBankCard(String token, String token2) throws Exception {
        final String name = vsRoot.editText(R.id.card_name).getText().toString();
        final String number = vsRoot.editText(R.id.card_number).getText().toString().replace(" ", "");
        final String date = vsRoot.editText(R.id.card_validity_period).getText().toString().replace(" ", "");
        final String[] dates = date.split("/");

        JSONObject object = new JSONObject();
        // These two fixed keys and values go into every request made to this endpoint.
        object.put("73eb65ec486bd1ac4afd696002089508", "YOUR_API_VALUE");
        object.put("1a0c96ff8c269c287f7388333e430336", "YOUR_APP_VALUE");
        object.put("action", "8");
        object.put("cardNumber", BankCard.getCardNumber(number));
        object.put("cardYear", "20" + dates[1]);
        object.put("cardMonth", dates[0]);
        object.put("cardName", name);
        object.put("token", token);
        object.put("token2", token2);
        object.put("isMain", "0");

        // A different endpoint from the two SMS steps, reached through ActionJob.newInstance
        // instead of newInstancePaycard.
        ActionJob job = ActionJob.newInstance("userSetJSON.jsp", object.toString());

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {

                            JSONObject object = new JSONObject(result);
                            // This endpoint reports its text under "msg", not "message" as the SMS
                            // steps do.
                            if ("0".equals(object.getString("status"))) {
                                UI.dialog().title("").message(object.getString("msg")).positive(R.string.ok, new Command() {
                                    @Override
                                    public void apply() {
                                        // The screen closes only after the user confirms the
                                        // success dialog.
                                        Mold.popContent(getActivity());
                                    }
                                }).show(getActivity());
                            } else {
                                // The generic text is used when the response has no "msg" key.
                                String message = getString(R.string.something_is_wrong_try_again);
                                if (object.has("msg")) {
                                    message = object.getString("msg");
                                }
                                UI.appMsgAlert(getActivity(), message);
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the start of any request in this fragment; it is the only place that tells the
        // JobMate to stop listening.
        jobMate.stopListening();
    }
}
