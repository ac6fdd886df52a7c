/*
 * Profile screen for the first and last name. The names are loaded once per created view in
 * onActivityCreated, not on each start. saveBasicData checks the edited names and sends an
 * EditProfile request. When the reply has status "0", saveUser stores the updated User in the
 * preference values and closes the screen once the user confirms. Every request goes through the
 * one jobMate, which stops listening in onStop.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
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

/**
 * Shows the user's first and last name as the server has them and saves the edited names.
 */
public class BasicDataFragment extends MyMoldContentFragment {

    public static BasicDataFragment newInstance() {
        return new BasicDataFragment();
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.vsRoot = new ViewSetup(inflater, container, R.layout.e_basic_data);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup
        Mold.setTitle(getActivity(), R.string.basic_data);
        vsRoot.id(R.id.btn_save_basic_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBasicData();
            }
        });
        // data
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(Const.N_BASIC_DATA, "user_info"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONArray array = new JSONArray(result);
                            // An empty array means the server has no profile for the user. An
                            // alert is shown and the fields stay empty.
                            if (array.length() != 0) {
                                JSONObject obj = array.getJSONObject(0);
                                // getString throws when a name is missing, which leads to the
                                // error alert and leaves any field not yet set empty.
                                vsRoot.editText(R.id.et_first_name).setText(obj.getString("firstname"));
                                vsRoot.editText(R.id.et_last_name).setText(obj.getString("lastname"));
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
                        UI.appMsgAlert(getActivity(), ex);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    /**
     * It is declared after its use in onActivityCreated but is initialized with the instance, so
     * it exists before any lifecycle call.
     */
    private final JobMate jobMate = new JobMate();

    public void saveBasicData() {
        {
            // A signed-out user gets the sign-in dialog and nothing is sent.
            if (UIApi.showAouthDialog(getActivity()))
                return;
        }
        final String firstName = vsRoot.editText(R.id.et_first_name).getText().toString();
        final String lastName = vsRoot.editText(R.id.et_last_name).getText().toString();
        // Both names are required. If either is empty, the method stops here with an alert.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // The current user supplies the phone and the other values used in the request and in
        // saveUser.
        final User user = Gateway.instance.getUser();
        // The stored password goes as both old and new password, so only the names change.
        final String json = JsonOutput.stringify(EditProfile.newInstanceBasicData(user, firstName, lastName, user.phone, ""), EditProfile.JSON_ADAPTER);
        UIHelper.jobMateExecuteWidthDialog(this, this.jobMate, ActionJob.newInstance(Const.USER_SET_JSON, json), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    public void onDone(String result) {
                        try {
                            JSONObject jso = new JSONObject(result);
                            // Only status "0" updates the stored user. Any other status shows the
                            // server's msg and leaves the stored user unchanged.
                            if ("0".equals(jso.getString("status"))) {
                                saveUser(user, firstName, lastName);
                            } else {
                                UI.appMsgAlert(getActivity(), jso.getString("msg"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    public void onFail(Throwable error) {
                        UI.appMsgAlert(getActivity(), error);
                    }
                });
    }

    private void saveUser(User user, String firstName, String lastName) {
        // The 7-argument constructor keeps bonus and VIP card.
        final User newUser = new User(firstName, lastName, user.phone, user.password, user.bonus, user.vipCard, user.authToken);
        // Replaces the user held in the preference values with the renamed copy.
        Gateway.instance.getPrefValue().user.set(newUser);
        UI.dialog()
                .title("")
                .message(R.string.basic_data_success_changed)
                .positive(R.string.ok, new Command() {
                    @Override
                    public void apply() {
                        // The screen closes only after the success message is acknowledged.
                        Mold.popContent(getActivity());
                    }
                })
                .show(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Results that are still pending are not delivered after the fragment stops.
        jobMate.stopListening();
    }

}
