/*
 * Collects first name, surname and phone for a new account and asks the server to send an SMS code
 * to that phone. onActivityCreated wires the phone field and the button. getSmsCode checks the
 * input in a fixed order and posts a Register request through jobMate. A "0" status leads, after
 * the user confirms the dialog, to VerificationFragment with the same Register object and a true
 * flag. onStop stops jobMate listening.
 */
package uz.greenwhite.esavdo.ui.authorization;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.request.ESavdoJson;
import uz.greenwhite.esavdo.bean.request.Register;
import uz.greenwhite.esavdo.common.ArgVerifi;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class RegisterFragment extends MoldContentFragment {

    /**
     * No arguments are passed; the form starts empty.
     */
    public static void open (Activity activity) {
        Mold.openContent(activity, RegisterFragment.class, null);
    }

    /**
     * Inflated e_register layout; created in onCreateView and read by onActivityCreated and
     * getSmsCode.
     */
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_register);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.registration_title);

        // Formats the number as it is typed; getSmsCode strips spaces before validating it.
        vsRoot.editText(R.id.phone).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        vsRoot.button(R.id.btn_get_sms_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        // Unlike the recovery screen, the "+998" prefix is pasted when the field gains focus
        // rather than on click.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.phone), "+998");
    }

    /**
     * Carries the single SMS request; onStop stops it listening.
     */
    private final JobMate jobMate = new JobMate();

    private void getSmsCode() {
        Activity activity = getActivity();
        EditText name, surname, phone;
        name = vsRoot.editText(R.id.first_name);
        surname = vsRoot.editText(R.id.last_name);
        phone = vsRoot.editText(R.id.phone);

        String nameText = name.getText().toString();
        String surnameText = surname.getText().toString();
        String phoneText = phone.getText().toString().replace(" ", "");

        // Checks run in order: empty fields, then equal name and surname, then phone shape; the
        // first failure shows its alert and no request is sent.
        if (TextUtils.isEmpty(nameText) || TextUtils.isEmpty(surnameText) || TextUtils.isEmpty(phoneText)) {
            UI.appMsgAlert(activity, R.string.not_all_fields_are_filled);
            return;
        }
        // The comparison is exact and case-sensitive, so "Ali" and "ali" pass.
        if (nameText.equals(surnameText)) {
            UI.appMsgAlert(activity, R.string.name_and_surname_error);
            return;
        }

        // Same rule as recovery: after removing spaces, "+998901234567" (13 characters with a
        // leading "+") passes, but "998901234567" does not.
        if (phoneText.length() != 13 || ! phoneText.startsWith("+")) {
            UI.appMsgAlert(activity, R.string.incorrect_phone_number);
            return;
        }

        // reg is final because the success dialog's command hands it to VerificationFragment after
        // the request returns.
        final Register reg = new Register(nameText, surnameText, phoneText);

        String json = JsonOutput.stringify(reg, Register.JSON_ADAPTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/SendRegisterSmS", json))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String json) {
                        Map<String, String> result = JsonInput.parse(json, ESavdoJson.JSON_ADAPTER_RESULT);
                        // A missing status is replaced by "Error", so only "0" leads to the
                        // dialog.
                        String status = Util.nvl(result.get("status"), "Error");
                        String message = result.get("message");

                        if (status != null && "0".equals(status)) {
                            ESavdoApp.logEvent("Onboarding-Registration succeed");

                            // The dialog shows the server message under an empty title; the next
                            // screen opens only from its OK button.
                            UI.dialog().title("")
                                    .message(message)
                                    .positive(R.string.ok, new Command() {
                                        @Override
                                        public void apply() {
                                            ESavdoApp.logEvent("Onboarding-Get code");
                                            // The flag is true here and false in RecoveryFragment;
                                            // VerificationFragment reads it to send the full
                                            // registration through registerUserInAddress.
                                            ArgVerifi verifi = new ArgVerifi(reg, true);
                                            VerificationFragment.open(getActivity(), verifi);
                                        }
                                    })
                                    .show(getActivity());
                        } else {
                            // The server message is logged as Cause and also shown to the user.
                            Map<String, String> moreInfo = new HashMap<>();
                            moreInfo.put("Cause",message);
                            ESavdoApp.logEvent("Onboarding-Registration failed", moreInfo);
                            UI.appMsgAlert(getActivity(), message);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        // Request failures that never produced a response land here.
                        UI.appMsgAlert(getActivity(), e);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handlers above call getActivity(), so listening ends when the screen stops.
        jobMate.stopListening();
    }
}
