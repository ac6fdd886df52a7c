/*
 * Password change screen: three fields are checked locally (all filled, new equals confirmation),
 * then an EditProfile request built from the stored user is posted as JSON to userSetJSON.jsp. A
 * reply whose status is "0" means success: the stored user is replaced by a copy holding the new
 * password and a dialog closes the screen. Any other status shows the server's msg text, and a
 * reply that cannot be read shows the wrong-password message.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.request.EditProfile;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ChangePasswordFragment extends MyMoldContentFragment {

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.vsRoot = new ViewSetup(inflater, container, R.layout.e_change_password);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup
        Mold.setTitle(getActivity(), R.string.change_password);
        vsRoot.id(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        UIHelper.passwordEditText(vsRoot.editText(R.id.old_password));
        UIHelper.passwordEditText(vsRoot.editText(R.id.new_password));
        UIHelper.passwordEditText(vsRoot.editText(R.id.password_confirmation));
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    private final JobMate jobMate = new JobMate();

    public void changePassword() {
        {
            // Stops early when the authorization dialog is shown, before any field is read.
            if (UIApi.showAouthDialog(getActivity()))
                return;
        }
        final String old_pass = vsRoot.editText(R.id.old_password).getText().toString();
        final String new_pass = vsRoot.editText(R.id.new_password).getText().toString();
        final String confirm_pass = vsRoot.editText(R.id.password_confirmation).getText().toString();
        // The empty check runs first, so the mismatch message only appears when all three fields
        // hold text.
        if (TextUtils.isEmpty(old_pass) || TextUtils.isEmpty(new_pass) || TextUtils.isEmpty(confirm_pass)) {
            UI.appMsgAlert(getActivity(), R.string.enter_all_fields);
            return;
        }
        if (!new_pass.equals(confirm_pass)) {
            UI.appMsgAlert(getActivity(), R.string.password_do_not_match);
            return;
        }
        // Captured once and reused in saveUser, so the saved copy keeps the other fields of the
        // user at request time.
        final User user = Gateway.instance.getUser();
        final String json;
        { // change password
            json = JsonOutput.stringify(EditProfile.newInstanceChangePassword(user, old_pass, new_pass, ""), EditProfile.JSON_ADAPTER);
        }
        UIHelper.jobMateExecuteWidthDialog(this, this.jobMate, ActionJob.newInstance("userSetJSON.jsp", json))
                .done(new Promise.OnDone<String>() {
                    public void onDone(String result) {
                        try {
                            JSONObject jso = new JSONObject(result);
                            // Status is compared as a string; a missing "status" or "msg" key
                            // throws and lands in the catch below.
                            if ("0".equals(jso.getString("status"))) {
                                saveUser(user, new_pass);
                            } else {
                                UI.appMsgAlert(getActivity(), jso.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Every reply that is not a readable JSON object with the expected
                            // keys ends here.
                            UI.appMsgAlert(getActivity(), R.string.entered_password_is_wrong);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    public void onFail(Throwable error) {
                        UI.appMsgAlert(getActivity(), error);
                    }
                });
    }

    /**
     * Rebuilds the user field by field, changing only the password, and replaces the stored user
     * with it.
     */
    private void saveUser(User user, String newPass) {
        final User newUser = new User(user.firstName, user.lastName, user.phone, newPass, user.bonus, user.vipCard, user.authToken);
        Gateway.instance.getPrefValue().user.set(newUser);
        UI.dialog()
                .title("")
                .message(R.string.password_success_changed)
                .positive(R.string.ok, new Command() {
                    @Override
                    public void apply() {
                        // The screen is popped only after the user confirms the dialog.
                        Mold.popContent(getActivity());
                    }
                })
                .show(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

}
