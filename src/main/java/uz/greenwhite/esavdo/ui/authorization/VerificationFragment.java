/*
 * Finishes signup or recovery: the user enters the SMS code and a new password, and the code is
 * checked against the phone carried in the ArgVerifi argument. verificationSmsCode sends this
 * check. On a true status it calls registerUserInAddress when the argument's registerUser flag is
 * set, and register otherwise. Both paths end in saveUser, which stores the User in preferences,
 * starts a background push-token registration and opens the main screen. All account requests
 * share jobMate, and every step rereads the argument through getArgVerifi instead of keeping a
 * copy.
 */
package uz.greenwhite.esavdo.ui.authorization;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.request.Register;
import uz.greenwhite.esavdo.bean.request.ValidateSms;
import uz.greenwhite.esavdo.common.ArgMain;
import uz.greenwhite.esavdo.common.ArgVerifi;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.job.JobApi;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.job.ShortJob;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class VerificationFragment extends MoldContentFragment {
    /**
     * Inflated e_verification layout; null until onCreateView runs.
     */
    private ViewSetup vsRoot;

    /**
     * The ArgVerifi is packed as a parcelable argument, so it travels with the fragment and is
     * read back by getArgVerifi.
     */
    public static void open (Activity activity, ArgVerifi arg) {
        Mold.openContent(activity, VerificationFragment.class, Mold.parcelableArgument(arg));
    }

    /**
     * Reads the argument stored by open; every request method calls this rather than caching the
     * value in a field.
     */
    private ArgVerifi getArgVerifi() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_verification);

        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        vsRoot.button(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationSmsCode();
            }
        });

        // Both password fields are set up by UIHelper.passwordEditText; the SMS code field is left
        // as it is.
        UIHelper.passwordEditText(vsRoot.editText(R.id.password));
        UIHelper.passwordEditText(vsRoot.editText(R.id.confrm_password));
    }

    /**
     * Shared by the three account requests; stopped in onStop.
     */
    private final JobMate jobMate = new JobMate();

    private void verificationSmsCode() {
        Activity activity = getActivity();
        EditText smsCode, pass, cPass;
        smsCode = vsRoot.editText(R.id.sms_code);
        pass = vsRoot.editText(R.id.password);
        cPass = vsRoot.editText(R.id.confrm_password);

        // code and password are final because the response handlers pass them on to register,
        // registerUserInAddress and saveUser.
        final String code = smsCode.getText().toString();
        final String password = pass.getText().toString();
        String confirmPassword = cPass.getText().toString();

        // Any empty field stops here with an alert, and nothing is sent.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            UI.appMsgAlert(activity, R.string.not_all_fields_are_filled);
            return;
        }
        // An exact match is required; the confirmation value is used only for this check and is
        // never sent.
        if (!password.equals(confirmPassword)) {
            UI.appMsgAlert(activity, R.string.password_do_not_match);
            return;
        }

        final ArgVerifi arg = getArgVerifi();

        // The code is checked against the phone from the argument, not against any field on this
        // screen.
        final ValidateSms validateSms = new ValidateSms(arg.register.phone, code);
        String json = JsonOutput.stringify(validateSms, ValidateSms.JSON_ADAPTER);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstancePaycard("api/External/RegisterUser", json), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String json) {
                        try {
                            // This endpoint's status is read as a boolean, unlike the "0" string
                            // checks on the later userAuth.jsp replies; a missing or non-boolean
                            // status throws and ends in the catch below.
                            JSONObject object = new JSONObject(json);
                            if (object.getBoolean("status")) {
                                ESavdoApp.logEvent("Onboarding-Get code succeed");
                                // The flag set by the opening screen picks the follow-up:
                                // RegisterFragment passes true and RecoveryFragment passes false.
                                if(arg.registerUser) {
                                    registerUserInAddress(validateSms, password);
                                } else {
                                    // The recovery path passes "0" as the token and the typed code
                                    // as smsPassword into Register.withPassword.
                                    register(password, "0", code);
                                }
                            } else {
                                // getString throws when message is absent, and that also lands in
                                // the catch.
                                String errorText = object.getString("message");

                                Map<String, String> moreInfo = new HashMap<>();
                                moreInfo.put("Cause", errorText);
                                ESavdoApp.logEvent("Onboarding-Get code failed", moreInfo);

                                // An empty message falls back to the generic error text; the
                                // logged Cause keeps the raw value.
                                errorText = TextUtils.isEmpty(errorText) ? getString(R.string.error) : errorText;
                                UI.alert(getActivity(), errorText,
                                        getString(R.string.sms_code_wrong));
                            }
                        } catch (Exception e) {
                            // Catches JSON errors here as well as anything thrown by
                            // registerUserInAddress, including its declared Exception.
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

    /**
     * Sends the full account to userAuth.jsp with action "2", taking the names and phone from the
     * argument and the new password from the form; it declares Exception because JSONObject.put
     * can throw, and the caller's catch handles it.
     */
    private void registerUserInAddress(final ValidateSms validateSms, final String password) throws Exception {
        ESavdoApp.logEvent("Onboarding-Add address");
        ArgVerifi arg = getArgVerifi();
        JSONObject json = new JSONObject();
        json.put("action", "2");
        json.put("email", validateSms.password);
        json.put("password", password);
        json.put("lastName", arg.register.surname);
        json.put("smsPassword", validateSms.password);
        json.put("firstName", arg.register.name);
        json.put("userName", arg.register.phone);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userAuth.jsp", json.toString()),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            String status = object.getString("status");
                            // Only a "0" string status counts as success; the reply's authToken
                            // then goes to saveUser together with the typed password.
                            if ("0".equals(status)) {
                                ESavdoApp.logEvent("Onboarding-Add address succeed");
                                saveUser(object.getString("authToken"), password);
                            } else {
                                ESavdoApp.logEvent("Onboarding-Add address failed");
                                // Starts from the generic message and replaces it with the
                                // server's msg only when that key exists, so a missing msg never
                                // throws here.
                                String msg = getString(R.string.something_is_wrong_try_again);
                                if (object.has("msg"))
                                    msg = object.getString("msg");

                                UI.appMsgAlert(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            // Also catches a missing status or authToken, which getString reports
                            // by throwing.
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
    }

    /**
     * Builds the registration from the argument's Register through withPassword and serialises it
     * with JSON_ADAPTER_REGISTER, a different adapter from the one used for the SMS request.
     */
    private void register(final String password, String token, String smsPassword){
        ArgVerifi arg = getArgVerifi();
        Register reg = arg.register.withPassword(password, token, smsPassword);
        String json = JsonOutput.stringify(reg, Register.JSON_ADAPTER_REGISTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userAuth.jsp", json),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            String status = object.getString("status");
                            // On "0" the returned authToken is saved; any other status shows a
                            // generic message without the server's text.
                            if ("0".equals(status)) {
                                saveUser(object.getString("authToken"), password);
                            } else {
                                UI.appMsgAlert(getActivity(), getString(R.string.something_is_wrong_try_again));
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
    }

    /**
     * Stores the user and then opens the main screen; it declares Exception so that callers route
     * any error to their catch.
     */
    private void saveUser(String token, String password) throws Exception {
        ArgVerifi arg = getArgVerifi();

        // Name, surname and phone come from the argument, the password from the form and the token
        // from the server reply.
        User user = new User(arg.register.name, arg.register.surname,
                arg.register.phone, password, token);
        Gateway.instance.getPrefValue().user.set(user);
        // The push-token lookup runs through JobApi rather than jobMate, so the stopListening call
        // in onStop is not tied to it.
        JobApi.execute(new ShortJob<String>() {
            @Override
            public String execute() throws Exception {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
                String regId;

                // An IOException from gcm.register becomes an empty id instead of failing the job.
                try {
                    regId = gcm.register("GCM_SENDER_ID");
                } catch (IOException e) {
                    regId = "";
                }
                return regId;
            }
        }).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String regId) {
                // An empty id, including the IOException case, skips the server call entirely.
                if(TextUtils.isEmpty(regId)) return;

                Map<String, String> params = new HashMap<>();
                params.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
                params.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
                // The token is sent to userSetJSON.jsp with action "4" and device "2".
                params.put("action", "4");
                params.put("device", "2");
                params.put("token", regId);

                JobApi.execute(ActionJob.newInstance("userSetJSON.jsp", params))
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String json) {
                                // The response is only printed; nothing depends on it.
                                System.out.println(json);
                            }
                        });
            }
        });
        // Runs straight after the token job starts, without waiting for it, and passes ArgMain(0,
        // true) to the main screen.
        MainIndexFragment.open(getActivity(), new ArgMain(0, true));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends listening for all jobMate requests when the screen stops; the token job started in
        // saveUser is not part of it.
        jobMate.stopListening();
    }
}
