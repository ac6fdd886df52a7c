/*
 * Collects a first name, last name and phone number, checks them locally, and asks the server to
 * send a registration SMS code. The request runs through jobMate with a progress dialog. A status
 * of "0" in the reply shows the server message, and confirming it opens NOVerificationFragment
 * with the same Register data. Any other status, or a failed request, ends in an error alert and
 * the user stays on this screen.
 */
package uz.greenwhite.esavdo.ui.not_loged;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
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

public class NORegisterFragment extends MoldContentFragment {

    /**
     * Runs the SMS request for this screen and is told to stop listening in onStop.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static NORegisterFragment newInstance() {
        return new NORegisterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_register);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The formatting watcher inserts spaces while the user types, which is why getSmsCode
        // strips spaces before validating.
        vsRoot.editText(R.id.phone).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        vsRoot.button(R.id.btn_get_sms_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();
            }
        });

        // Gives UIHelper the phone field and the "+998" prefix; the length check in getSmsCode
        // expects a number of that form.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.phone), "+998");
    }

    /**
     * Validation order matters: empty fields, then identical name and surname, then phone shape;
     * the first failing check alerts and returns before any request.
     */
    private void getSmsCode() {
        String name = vsRoot.editText(R.id.first_name).getText().toString();
        String lastName = vsRoot.editText(R.id.last_name).getText().toString();
        String phone = vsRoot.editText(R.id.phone).getText().toString().replace(" ", "");

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(phone)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }

        // The comparison is exact and case-sensitive, so "Ali" and "ali" pass.
        if (name.equals(lastName)) {
            UI.appMsgAlert(getActivity(), R.string.name_and_surname_error);
            return;
        }

        // Exactly 13 characters starting with "+", e.g. "+998 90 123 45 67" becomes
        // "+998901234567": a plus and 12 digits.
        if (phone.length() != 13 || !phone.startsWith("+")) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            return;
        }

        // reg is final so the dialog callback below can pass the same validated data on to
        // verification.
        final Register reg = new Register(name, lastName, phone);
        String body = JsonOutput.stringify(reg, Register.JSON_ADAPTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/SendRegisterSmS", body))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String response) {
                        Map<String, String> map = JsonInput.parse(response, ESavdoJson.JSON_ADAPTER_RESULT);
                        // Only the literal status "0" counts as success; anything else, including
                        // a missing status, shows the server message as an error.
                        String status = Util.nvl(map.get("status"), "Error");
                        String msg = map.get("message");
                        if (status == null || !"0".equals(status)) {
                            UI.alertError(NORegisterFragment.this.getActivity(), msg);
                            return;
                        }
                        UI.dialog().title("").message(msg).positive(R.string.ok, new Command() {
                            @Override
                            public void apply() {
                                // The true flag makes NOVerificationFragment save the address
                                // before registering the user.
                                ArgVerifi arg = new ArgVerifi(reg, true);
                                Mold.addContent(getActivity(), NOVerificationFragment.newInstance(arg));
                            }
                        }).show(NORegisterFragment.this.getActivity());
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
