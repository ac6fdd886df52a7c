/*
 * Collects the product and seller details for a credit request after it loads the user's name and
 * checks credit eligibility. When the activity is created, the fragment adds input formatting and,
 * in calc mode, fills and locks the price and count fields. It then starts two jobs on the shared
 * jobMate. One fetches user info and saves the updated name. The other validates the user's credit
 * card number by phone. The continue button runs the same validation again, and only a positive
 * status leads to continueRequest. That method checks the fields and pushes either
 * SRUserAcceptFragment or SRCreditFragment.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.common.widget.MoneyWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRCredit;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserAccept;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserData;
import uz.greenwhite.esavdo.ui.submit_request.bean.SRUserData;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRUserDataFragment extends MyMoldContentFragment {

    /**
     * One JobMate serves all three jobs this fragment starts, and onStop stops listening on it.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Assigned in onCreateView, so every field read here assumes the view already exists.
     */
    private ViewSetup vsRoot;

    public static SRUserDataFragment newInstance(ArgSRUserData arg) {
        return Mold.parcelableArgumentNewInstance(SRUserDataFragment.class, arg);
    }

    public static SRUserDataFragment newInstance() {
        // Passes a fresh ArgSRUserData, so whether isCalc holds depends on that object's defaults.
        return Mold.parcelableArgumentNewInstance(SRUserDataFragment.class, new ArgSRUserData());
    }

    public ArgSRUserData getArgSRUserData() {
        // Reads back the parcelable argument that newInstance stored on this fragment.
        return Mold.parcelableArgument(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_user_data);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        // The phone watcher inserts grouping spaces, which is why continueRequest strips spaces
        // from the phone before checking its length.
        vsRoot.editText(R.id.et_seller_phone).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Price spaces are removed again in continueRequest before the value is parsed as a
        // BigDecimal.
        vsRoot.editText(R.id.et_product_price).addTextChangedListener(new MoneyWatcher());

        // Puts the four-character "+998" prefix into the seller phone field; nine more digits give
        // the 13 characters that continueRequest demands.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.et_seller_phone), "+998");

        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkuserCredit();
            }
        });

        ArgSRUserData arg = getArgSRUserData();
        // In calc mode the price and count come from the argument and are disabled, so the values
        // sent on match those the argument carries.
        if (arg.isCalc()) {
            vsRoot.editText(R.id.et_product_price).setText(arg.price);
            vsRoot.editText(R.id.et_product_count).setText(arg.quant);

            vsRoot.editText(R.id.et_product_price).setEnabled(false);
            vsRoot.editText(R.id.et_product_count).setEnabled(false);
        }

        // Captured once as final so both job callbacks below can read the same cached user.
        final User user = Gateway.instance.getUser();

        // The first job fetches user info under the "user_info" tag. Its result is expected to be
        // a JSON array of user records.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userInfo.jsp?login=YOUR_LOGIN&pass=YOUR_PASSWORD&action=2", "user_info"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONArray array = new JSONArray(result);
                            // Only the first record is used. An empty array shows a not-found
                            // alert and leaves the name label untouched.
                            if (array.length() != 0) {
                                JSONObject obj = array.getJSONObject(0);
                                // Only first and last name come from the server; phone, password,
                                // bonus, VIP card and token are copied from the cached user.
                                User updatedUser = new User(obj.getString("firstname"), obj.getString("lastname"), user.phone, user.password, user.bonus, user.vipCard, user.authToken);
                                // Stores the rebuilt user in the preference value before the name
                                // label is updated.
                                Gateway.instance.getPrefValue().user.set(updatedUser);
                                vsRoot.textView(R.id.user_name).setText(String.format("%s %s", updatedUser.firstName, updatedUser.lastName));
                            } else {
                                UI.appMsgAlert(getActivity(), "Ваша информация не найдена");
                            }
                        } catch (Exception ex) {
                            UI.alertError(getActivity(), ex);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable ex) {
                        UI.alertError(getActivity(), ex);
                    }
                });

        // Card number "0" is sent with the user's phone as username; checkuserCredit builds the
        // same request.
        Map<String, String> params = new HashMap<>();
        params.put("cardnumber", "0");
        params.put("username", user.phone);

        String json_req = JsonOutput.stringify(params, JsonAdapter.STRING.toMap());

        // The load-time check does nothing further on success. On failure it shows a dialog whose
        // close button leaves this screen.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", json_req), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            Object oStatus = obj.get("status");

                            // Success is either boolean true or integer 1. A string "1" or a
                            // double 1.0 is neither and falls through to the failure dialog.
                            if ((oStatus instanceof Boolean && (Boolean)oStatus) ||
                                    (oStatus instanceof Integer && (1 == (Integer)oStatus)))
                            {
                                System.out.println("sucess");
                                return;
                            }

                            // validation failed:
                            String msg = Util.nvl(obj.optString("message"), "");
                            if (TextUtils.isEmpty(msg))
                                msg = getString(R.string.checkout_validate_credit_error);

                            UI.dialog().title(R.string.error)
                                    .message(UI.toRedText(msg))
                                    .negative(R.string.close, new Command() {
                                        @Override
                                        public void apply() {
                                            // Closing the error pops this content, so the user
                                            // cannot fill the form without a passing check.
                                            Mold.popContent(getActivity());
                                        }
                                    })
                                    .show(getActivity());
                        } catch (Exception ex) {
                            UI.alertError(getActivity(), ex);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable ex) {
                        UI.alertError(getActivity(), ex);
                    }
                });
    }

    private void checkuserCredit() {
        // When the auth dialog is shown, the validation and the form are skipped.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        final User user = Gateway.instance.getUser();

        Map<String, String> params = new HashMap<>();
        params.put("cardnumber", "0");
        params.put("username", user.phone);

        String json_req = JsonOutput.stringify(params, JsonAdapter.STRING.toMap());

        // Repeats the load-time request, so eligibility is re-checked on every continue press.
        UIHelper.jobMateExecuteWidthDialog(SRUserDataFragment.this, jobMate,
                        new ActionJob("https://shop.example/", "ValidateCreditBankCardNumber", json_req), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            Object oStatus = obj.get("status");

                            if ((oStatus instanceof Boolean && (Boolean)oStatus) ||
                                    (oStatus instanceof Integer && (1 == (Integer)oStatus)))
                            {
                                // This is the only call site of continueRequest, so form checks
                                // and navigation happen only after a passing status.
                                continueRequest();

                                return;
                            }

                            // validation failed:
                            String msg = Util.nvl(obj.optString("message"), "");
                            if (TextUtils.isEmpty(msg))
                                msg = getString(R.string.checkout_validate_credit_error);

                            UI.dialog().title(R.string.error)
                                    .message(UI.toRedText(msg))
                                    .negative(R.string.close, new Command() {
                                        @Override
                                        public void apply() {
                                            Mold.popContent(getActivity());
                                        }
                                    })
                                    .show(getActivity());
                        } catch (Exception ex) {
                            UI.alertError(getActivity(), ex);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable ex) {
                        UI.alertError(getActivity(), ex);
                    }
                });
    }

    private void continueRequest() {
        final String productName = vsRoot.editText(R.id.et_product_name).getText().toString();
        final String address = vsRoot.editText(R.id.et_store_address).getText().toString();
        final String sellerName = vsRoot.editText(R.id.et_seller_name).getText().toString();
        // With the watcher's spaces removed, "+998 11 111 11 11" becomes "+998111111111", which is
        // 13 characters and passes the check below.
        final String phone = vsRoot.editText(R.id.et_seller_phone).getText().toString().replace(" ", "");
        final String price = vsRoot.editText(R.id.et_product_price).getText().toString().replace(" ", "");
        final String count = vsRoot.editText(R.id.et_product_count).getText().toString();

        // TextUtils.isEmpty tests length only, so a field holding just spaces counts as filled.
        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(address) ||
                TextUtils.isEmpty(sellerName) || TextUtils.isEmpty(phone) ||
                TextUtils.isEmpty(price) || TextUtils.isEmpty(count)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }

        // only checks that the price parses as a number
        try {
            // BigDecimal accepts forms such as "-5" or "1e3" but rejects "1,000", which shows the
            // money-format alert.
            new BigDecimal(price);
        } catch (Exception ex) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_money_format);
            return;
        }

        // Requires a leading "+" and exactly 13 characters. "+99890123456" has 12 characters and
        // is rejected.
        if (!phone.startsWith("+") || phone.length() != 13) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            return;
        }

        ArgSRUserData arg = getArgSRUserData();

        // All six values stay as the strings typed, with spaces removed from phone and price only.
        SRUserData userData = new SRUserData(productName, address, sellerName, phone, price, count);
        ArgSRCredit argSRCredit = new ArgSRCredit(userData, arg);

        // Calc mode skips the credit choice and goes straight to acceptance with the precomputed
        // arg.calcCredit; otherwise the user picks a credit in SRCreditFragment.
        if (arg.isCalc()) {
            ArgSRUserAccept argSRUserAccept = new ArgSRUserAccept(arg.calcCredit, argSRCredit);
            Mold.addContent(getActivity(), SRUserAcceptFragment.newInstance(argSRUserAccept));
        } else {
            Mold.addContent(getActivity(), SRCreditFragment.newInstance(argSRCredit));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The card count is refreshed each time the fragment becomes visible.
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the jobs started on jobMate, so their results are not delivered after the
        // fragment stops.
        jobMate.stopListening();
    }

}
