/*
 * Password recovery screen. It checks the entered phone, asks the Paycard SendRegisterSmS endpoint
 * to send a code, and shows the server message. On success it opens NOVerificationFragment with
 * the same Register request. The JobMate's listeners are detached in onStop so that late replies
 * are dropped.
 */
package uz.greenwhite.esavdo.ui.not_loged;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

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

public class NORecoveryFragment extends MoldContentFragment {

    private ViewSetup vsRoot;
    private final JobMate jobMate = new JobMate();

    public static NORecoveryFragment newInstance() {
        return new NORecoveryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_recovery);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Spaces inserted by this formatter are removed again in getSmsCode before the number is
        // checked.
        vsRoot.editText(R.id.phone).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        vsRoot.button(R.id.btn_get_sms_code).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.phone), "+998");
    }

    private void getSmsCode() {
        // Spaces are stripped, so the number must read like "+998901234567", with 13 characters
        // and a leading plus sign.
        String phone = vsRoot.editText(R.id.phone).getText().toString().replace(" ", "");
        if (phone.length() == 13 && phone.startsWith("+")) {
            // Only the phone is filled in. The two name fields are empty strings.
            final Register reg = new Register("", "", phone);
            String requestParam = JsonOutput.stringify(reg, Register.JSON_ADAPTER);
            // Shows a progress dialog while the request is running.
            UIHelper
                    .jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/SendRegisterSmS", requestParam))
                    .done(new Promise.OnDone<String>() {
                        @Override
                        public void onDone(String data) {
                            // The reply is parsed into a string map, and the status and message
                            // fields are read from it.
                            final Map<String, String> result = JsonInput.parse(data, ESavdoJson.JSON_ADAPTER_RESULT);
                            // A missing status is treated as "Error", so only an explicit "0"
                            // leads to verification.
                            String status = Util.nvl(result.get("status"), "Error");
                            String message = result.get("message");
                            if (status != null && ("0".equals(status))) {
                                UI.dialog()
                                        .title("Сообщение")
                                        .message(message)
                                        .positive(R.string.close, new Command() {
                                            @Override
                                            public void apply() {
                                                // The same Register object is passed on, so the
                                                // verification screen works on the phone that was
                                                // checked here.
                                                ArgVerifi verifi = new ArgVerifi(reg, false);
                                                Mold.addContent(getActivity(), NOVerificationFragment.newInstance(verifi));
                                            }
                                        })
                                        .show(getActivity());
                            } else {
                                // The server's message is shown as an error for any status other
                                // than "0".
                                UI.alertError(getActivity(), message);
                            }
                        }
                    })
                    .fail(new Promise.OnFail() {
                        @Override
                        public void onFail(Throwable e) {
                            UI.alertError(getActivity(), e);
                        }
                    });
        } else {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this, a reply arriving after the screen stops would still run the dialog and
        // navigation code.
        jobMate.stopListening();
    }
}
