/*
 * Drives the sign-in screen. A phone number and password are checked locally and posted to
 * userAuth.jsp; on status "0" the returned bonus, vipCart and authToken are saved with the
 * credentials. Saving starts a push-token upload plus card-list and message-list requests, and the
 * nested Parallel counter opens the main screen once both lists finish, whether or not they
 * succeed. When an encrypted password is stored, onResume starts fingerprint authentication, whose
 * success decrypts the saved login and feeds it into the same login path.
 */
package uz.greenwhite.esavdo.ui.authorization;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.kernel.PrefValue;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.TouchID;
import uz.greenwhite.esavdo.bean.request.Login;
import uz.greenwhite.esavdo.common.ArgMain;
import uz.greenwhite.esavdo.common.finger_print.CryptoUtils;
import uz.greenwhite.esavdo.common.finger_print.FingerprintUtils;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.Setter;
import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.job.JobApi;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.job.ShortJob;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldActivity;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.util.SysUtil;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class LoginFragment extends MoldContentFragment implements View.OnClickListener {

    /**
     * Runs the login, card-list and message-list requests. onStop calls stopListening on it.
     */
    private final JobMate jobMate;
    private ViewSetup vsRoot;
    /**
     * Created only when the sensor is ready and a crypto object exists. onStop cancels it.
     */
    private FingerprintHelper mFingerprintHelper;

    public LoginFragment() {
        this.jobMate = new JobMate();
    }

    public static void open(Activity activity) {
        Mold.openContent(activity, LoginFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_login);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MoldActivity)getActivity()).findViewById(R.id.toolbar).setVisibility(View.GONE);
        Mold.setTitle(getActivity(), R.string.authorization);

        // Request code 0 is used for storage. The button handler below uses code 1 for phone
        // state.
        if (!SysUtil.checkSelfPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        final User user = Gateway.instance.getUser();
        // "-1" counts as no saved phone. Otherwise the number is prefilled with the cursor placed
        // after its last digit.
        if (user != null && !TextUtils.isEmpty(user.phone) && !"-1".equals(user.phone)) {
            vsRoot.editText(R.id.login_number).setText(user.phone);
            vsRoot.editText(R.id.login_number).setSelection(user.phone.length());
        }
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.login_number), "+998");
        // The formatter may insert separators while typing. login() removes only spaces before
        // checking the length.
        vsRoot.editText(R.id.login_number).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        vsRoot.id(R.id.login).setOnClickListener(this);
        vsRoot.id(R.id.register).setOnClickListener(this);
        vsRoot.id(R.id.forgot_password).setOnClickListener(this);
        vsRoot.id(R.id.continue_without_authorization).setOnClickListener(this);

        UIHelper.passwordEditText(vsRoot.editText(R.id.password));
    }

    /**
     * If the sensor is not ready or no crypto object is available, the stored encrypted password
     * is cleared. onResume then stops offering fingerprint login until a new one is saved.
     */
    private void prepareSensor() {
        if (FingerprintUtils.isSensorStateAt(FingerprintUtils.mSensorState.READY,getActivity())) {
            FingerprintManagerCompat.CryptoObject cryptoObject = CryptoUtils.getCryptoObject();
            if(cryptoObject!=null) {
                mFingerprintHelper = new FingerprintHelper(getActivity());
                mFingerprintHelper.startAuth(cryptoObject);
            }else {
                final PrefValue prefValue = Gateway.instance.getPrefValue();
                prefValue.encriptPassword.set("");
            }

        } else {
            final PrefValue prefValue = Gateway.instance.getPrefValue();
            prefValue.encriptPassword.set("");
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        final PrefValue prefValue = Gateway.instance.getPrefValue();
        // Fingerprint login is tried only when an encrypted password was stored earlier.
        if(!TextUtils.isEmpty(prefValue.encriptPassword.get())){
            prepareSensor();
        }

    }

    @Override
    public void onClick(View v) {
        // Every button is blocked until READ_PHONE_STATE is granted. The click is dropped and must
        // be repeated after the grant.
        if (!SysUtil.checkSelfPermissionGranted(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return;
        }

        switch (v.getId()) {
            case R.id.login:
                login();
                break;

            case R.id.register:
                ESavdoApp.logEvent("Onboarding-Registration");
                RegisterFragment.open(getActivity());
                break;

            case R.id.forgot_password:
                RecoveryFragment.open(getActivity());
                break;

            case R.id.continue_without_authorization:
                continueWithOutAuthorization();
                break;

            default:
                throw AppError.Unsupported();
        }
    }

    private void login() {
        // Example: "+998 99 999 99 99" becomes "+998999999999", 13 characters starting with "+",
        // which passes the check below. Dashes or brackets left by the formatter would change the
        // length and fail it.
        final String login = vsRoot.textView(R.id.login_number).getText().toString().replace(" ", "");
        final String password = vsRoot.textView(R.id.password).getText().toString();
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            UI.appMsgAlert(getActivity(), R.string.enter_all_fields);
            return;
        }
        if ((login.length() == 13) && login.startsWith("+")) {
            login(login, password);
        } else
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);

    }

    /**
     * Shared by the button path and fingerprint success. A status of "0" means success, and the
     * bonus, vipCart and authToken keys are then read; if any is missing, getString throws and the
     * exception is shown as an alert. Any other status shows the server's msg when present,
     * otherwise the default text, and logs it as the failure cause.
     */
    private void login(final String login, final String password) {
        final Login request = new Login(login, password);
        final String body = JsonOutput.stringify(request, Login.JSON_ADAPTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userAuth.jsp", body))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            final JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                ESavdoApp.logEvent("Onboarding-Login succeed");
                                saveUser(request, object.getString("bonus"), object.getString("vipCart"),object.getString("authToken"));
                            } else {
                                String msg = getString(R.string.incorrect_login_or_password);
                                if (object.has("msg"))
                                    msg = object.getString("msg");
                                Map<String, String> param=new HashMap<>();
                                param.put("Cause", msg);
                                ESavdoApp.logEvent("Onboarding-Login failed",param);
                                UI.appMsgAlert(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            UI.appMsgAlert(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable error) {
                UI.appMsgAlert(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * The user with credentials and token is stored before the lists load, so the later requests
     * run under the new session. The progress dialog cannot be cancelled; Parallel dismisses it
     * when both list requests have finished.
     */
    private void saveUser(final Login request, final String bonus, final String vipCart,String authToken) {
        final PrefValue prefValue = Gateway.instance.getPrefValue();
        final User user = new User("", "", request.phone, request.password, bonus,vipCart,authToken);
        prefValue.user.set(user);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();
        final Parallel parallel = new Parallel(getActivity(), pd);

        JobApi.execute(new ShortJob<String>() {
            @Override
            public String execute() throws Exception {

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
                String regid;
                try {
                    // An IOException gives an empty id, which skips the token upload below.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                } catch (IOException ex) {
                    regid = "";
                }
                return regid;
            }
        }).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String regid) {
                // The token upload runs independently and does not hold back the main screen.
                if(TextUtils.isEmpty(regid))
                    return;
                // The two fixed entries are sent as they stand, together with action "4", device
                // "2" and the registration id.
                Map<String, String> map = new HashMap<>();
                map.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
                map.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
                map.put("action", "4");
                map.put("device", "2");
                map.put("token", regid);
                JobApi.execute(ActionJob.newInstance("userSetJSON.jsp", map)).done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        // The response is only printed; its content is not checked.
                        System.out.println(result);
                    }
                });
            }
        });
        jobMate.execute(ActionJob.newInstance("userInfo.jsp?action=29", "card_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        final Database database = Gateway.instance.getDatabase();
                        // The raw response string is stored as the card list. On failure the
                        // previous value stays, and always() still counts the request.
                        database.value.card.set(result);
                    }
                })
                .always(new Promise.OnAlways<String>() {
                    @Override
                    public void onAlways(boolean success, String result, Throwable error) {
                        parallel.always();
                    }
                });
        jobMate.execute(ActionJob.newInstance("userInfo.jsp?action=34", "message_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        final Database database = Gateway.instance.getDatabase();
                        database.value.message.set(result);
                    }
                })
                .always(new Promise.OnAlways<String>() {
                    @Override
                    public void onAlways(boolean success, String result, Throwable error) {
                        parallel.always();
                    }
                });
    }

    /**
     * Keeps only the phone of the stored user, or "" when none is stored. It also empties both
     * lists to "[]" so the main screen opens without account data.
     */
    private void continueWithOutAuthorization() {
        final PrefValue prefValue = Gateway.instance.getPrefValue();
        final User user = prefValue.user.get();
        prefValue.user.set(new User("", "", user != null ? user.phone : "", "", ""));
        final Database database = Gateway.instance.getDatabase();
        database.value.card.set("[]");
        database.value.message.set("[]");
        MainIndexFragment.open(getActivity(), new ArgMain(0, true));
    }

    @Override
    public void onStop() {
        // Stops fingerprint listening and request callbacks while the screen is not visible.
        // onResume restarts the sensor if an encrypted password is still stored.
        super.onStop();
        if (mFingerprintHelper != null) {
            mFingerprintHelper.cancel();
        }
        jobMate.stopListening();
    }

    // Opens the main screen once both parallel requests have finished
    static class Parallel {
        final ProgressDialog pd;
        final Activity activity;
        final Setter<Integer> pos;

        public Parallel(Activity activity, ProgressDialog pd) {
            this.pd = pd;
            this.activity = activity;
            this.pos = new Setter<>();
            this.pos.value = 0;
        }

        /**
         * saveUser makes exactly two calls: the first raises pos from 0 to 1, and the second sees
         * 1, dismisses the dialog and opens the main screen. synchronized keeps both calls from
         * reading 0 when they run at the same time.
         */
        public synchronized void always() {
            if (pos.value == 1) {
                pd.dismiss();
                MainIndexFragment.open(activity, new ArgMain(0, true));
            } else
                pos.value = pos.value + 1;
        }
    }

    /**
     * Sends the task to the home screen instead of leaving this screen. Returning true marks the
     * back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * Listens for one fingerprint attempt per startAuth call. Error, help and failure callbacks do
     * nothing, so a failed touch leaves the user on the form.
     */
    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
        private Context mContext;
        private CancellationSignal mCancellationSignal;

        FingerprintHelper(Context context) {
            this.mContext = context;
        }

        void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject) {
            // A fresh signal for each start, so a cancelled one is never reused.
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(mContext).authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        }

        void cancel() {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }




        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            return;
        }

        @Override
        public void onAuthenticationFailed() {

        }

        /**
         * The cipher unlocked by the fingerprint decrypts the stored blob into a TouchID holding
         * login and password. An empty result or an unparseable TouchID clears the stored value,
         * so fingerprint login is not offered again. Otherwise the credentials go through the same
         * login request as the button.
         */
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Cipher cipher = result.getCryptoObject().getCipher();
            final PrefValue prefValue = Gateway.instance.getPrefValue();
            String decoded = CryptoUtils.decode(prefValue.encriptPassword.get(), cipher);
            if (TextUtils.isEmpty(decoded)){
                prefValue.encriptPassword.set("");
                return;
            }
            TouchID key = TouchID.parse(decoded);
            if(key!=null)
            LoginFragment.this.login(key.login,key.password);
            else{
                prefValue.encriptPassword.set("");
            }

        }
    }
}
