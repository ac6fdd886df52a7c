/*
 * Login screen for a user who is not signed in, with links to registration and password recovery.
 * A successful userAuth.jsp reply leads to saveUser, which stores the user in preferences and
 * starts push registration in the background. It then calls sendCard, which uploads any locally
 * saved cards one request each. When all card requests have finished, the Parallel2 counter calls
 * openAuth. openAuth fetches the card list and messages into the local database, and the Parallel
 * counter finishes the activity once both have completed. All server jobs run through one JobMate,
 * whose listeners stop in onStop.
 */
package uz.greenwhite.esavdo.ui.not_loged;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.kernel.PrefValue;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.bean.request.AddCart;
import uz.greenwhite.esavdo.bean.request.Login;
import uz.greenwhite.lib.Setter;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobApi;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.job.ShortJob;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.util.SysUtil;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class NOLoginFragment extends MoldContentFragment implements View.OnClickListener {

    private ViewSetup vsRoot;
    /**
     * Shared by every request on this screen, so that onStop can detach all of their callbacks
     * together.
     */
    private final JobMate jobMate = new JobMate();

    public static void open(Activity activity) {
        Mold.openContent(activity, NOLoginFragment.class, null);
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
        // The button is hidden before its listener is set, so the matching click never arrives and
        // onClick has no case for it.
        vsRoot.id(R.id.continue_without_authorization).setVisibility(View.GONE);
        // Asks for storage write permission with request code 0. No result handler is shown here,
        // so login goes ahead whatever the user answers.
        if (!SysUtil.checkSelfPermissionGranted(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        User user = Gateway.instance.getUser();
        // Reuses the stored phone as a prefill unless it is empty or the value "-1". The cursor is
        // moved to the end of the text.
        if (user != null && !TextUtils.isEmpty(user.phone) && !"-1".equals(user.phone)) {
            vsRoot.editText(R.id.login_number).setText(user.phone);
            vsRoot.editText(R.id.login_number).setSelection(user.phone.length());
        }
        // Puts the country prefix into the field when it gains focus. The formatting watcher is
        // attached afterwards.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.login_number), "+998");
        vsRoot.editText(R.id.login_number).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        vsRoot.id(R.id.login).setOnClickListener(this);
        vsRoot.id(R.id.register).setOnClickListener(this);
        vsRoot.id(R.id.forgot_password).setOnClickListener(this);
        vsRoot.id(R.id.continue_without_authorization).setOnClickListener(this);
        UIHelper.passwordEditText(vsRoot.editText(R.id.password));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.register:
                Mold.addContent(getActivity(), NORegisterFragment.newInstance());
                break;
            case R.id.forgot_password:
                Mold.addContent(getActivity(), NORecoveryFragment.newInstance());
                break;
        }
    }

    private void login() {
        // Removes the spaces added by PhoneNumberFormattingTextWatcher, so "+998 90 123 45 67"
        // becomes "+998901234567".
        String phone = vsRoot.textView(R.id.login_number).getText().toString().replace(" ", "");
        String password = vsRoot.textView(R.id.password).getText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            // Requires a plus sign followed by 12 digits, 13 characters in all, as in the example
            // above. Shorter, longer or unprefixed numbers get the incorrect-number alert.
            if (phone.length() == 13 && phone.startsWith("+")) {
                final Login request = new Login(phone, password);
                String requestParam = JsonOutput.stringify(request, Login.JSON_ADAPTER);
                UIHelper
                        .jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userAuth.jsp", requestParam))
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String data) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // A status of "0" counts as success. A missing field or a
                                    // non-JSON reply throws and goes to the catch below.
                                    if ("0".equals(json.getString("status"))) {
                                        saveUser(request
                                                , json.getString("authToken")
                                                , json.getString("bonus")
                                                , json.getString("vipCart")
                                        );
                                    } else {
                                        // Any other status is shown as wrong login or password,
                                        // whatever the server's reason.
                                        UI.alertError(getActivity(), getString(R.string.incorrect_login_or_password));
                                    }
                                } catch (Exception e) {
                                    UI.alertError(getActivity(), e);
                                }
                            }
                        })
                        .fail(new Promise.OnFail() {
                            @Override
                            public void onFail(Throwable e) {
                                UI.appMsgAlert(NOLoginFragment.this.getActivity(), e.getMessage());
                            }
                        });
            } else {
                UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            }
        } else {
            UI.appMsgAlert(getActivity(), R.string.enter_all_fields);
        }
    }

    private void saveUser(Login request, String authToken, String bonus, String vipCart) {
        PrefValue prefValue = Gateway.instance.getPrefValue();
        // Name fields are left empty. Phone and password come from the request, and bonus, vipCart
        // and the token come from the server reply.
        User user = new User("", "", request.phone, request.password, bonus, vipCart, authToken);
        prefValue.user.set(user);
        // GCM registration runs as a background job. An IOException becomes an empty token, and
        // onDone then skips the server call.
        Promise<String> googleRegistration = JobApi.execute(new ShortJob<String>() {
            @Override
            public String execute() throws Exception {
                String SENDER_ID = "YOUR_GCM_SENDER_ID";
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
                try {
                    return gcm.register(SENDER_ID);
                } catch (IOException e) {
                    return "";
                }
            }
        });
        googleRegistration.done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String token) {
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                Gateway.instance.getUser();
                final Map<String, String> parameters = new HashMap<>();
                parameters.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
                parameters.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
                parameters.put("action", "4");
                parameters.put("device", "2");
                parameters.put("token", token);
                // Sends the device token to userSetJSON.jsp with action 4 and device 2. The reply
                // is only printed.
                JobApi.execute(ActionJob.newInstance("userSetJSON.jsp", parameters))
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String data) {
                                System.out.println(data);
                            }
                        });
            }
        });
        // Starts right away, without waiting for push registration. The user is read back from
        // preferences after being set above.
        sendCard(prefValue.user.get());
    }

    private void sendCard(final User user) {
        // Cards saved locally before login are uploaded to the new account. With none, the code
        // goes straight to openAuth.
        final MyArray<Card> cards = JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
        if (cards.isEmpty()) {
            openAuth(user);
            return;
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();
        // Counts the finished uploads so that openAuth runs once, after the last of cards.size()
        // requests.
        final Parallel2 parallel = new Parallel2(getActivity(), pd, cards.size(), user);
        for (Card card : cards) {
            // Each card becomes an AddCart request with its id, a fixed "1" and its quantity.
            String requestParam = JsonOutput.stringify(new AddCart(card.id, "1", card.quantity), AddCart.JSON_ADAPTER);
            jobMate
                    .execute(ActionJob.newInstance("userSetJSON.jsp", requestParam))
                    .always(new Promise.OnAlways<String>() {
                        @Override
                        public void onAlways(boolean success, String data, Throwable e) {
                            ESavdoApp.logEvent(success ? "Onboarding-Add card succeed" : "Onboarding-Add card failed");
                            parallel.always();
                        }
                    });
        }
    }

    /**
     * Starts two requests in parallel, action 29 and action 34. Their results go to the card and
     * message database entries, and the activity closes once both have returned, whether they
     * succeeded or failed.
     */
    public void openAuth(User user) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();
        final Parallel parallel = new Parallel(getActivity(), pd);
        jobMate
                .execute(ActionJob.newInstance("userInfo.jsp?action=29", "card_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        Gateway.instance.getDatabase().value.card.set(data);
                    }
                })
                .always(new Promise.OnAlways<String>() {
                    @Override
                    public void onAlways(boolean success, String data, Throwable e) {
                        parallel.always();
                    }
                });
        jobMate
                .execute(ActionJob.newInstance("userInfo.jsp?action=34", "card_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        Gateway.instance.getDatabase().value.message.set(data);
                    }
                })
                .always(new Promise.OnAlways<String>() {
                    @Override
                    public void onAlways(boolean success, String data, Throwable e) {
                        parallel.always();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches callbacks from pending jobs, so results that arrive after the screen stops do
        // not touch it.
        jobMate.stopListening();
    }

    // Finishes the activity once both info requests have completed.
    static class Parallel {

        final ProgressDialog pd;
        final Activity activity;
        final Setter<Integer> pos;

        public Parallel(Activity activity, ProgressDialog pd) {
            this.pd = pd;
            this.activity = activity;
            this.pos = new Setter<>();
            pos.value = 0;
        }

        /**
         * The first call moves the counter from 0 to 1. The second finds 1, dismisses the dialog
         * and finishes the activity. It is synchronized because the two callbacks may come in
         * either order.
         */
        public synchronized void always() {
            if (pos.value == 1) {
                pd.dismiss();
                activity.finish();
                return;
            }
            pos.value++;
        }
    }

    // Opens authorization once all card requests have completed.
    static class Parallel2 {

        final ProgressDialog pd;
        final Activity activity;
        final Setter<Integer> pos;
        final int size;
        final User user;

        public Parallel2(Activity activity, ProgressDialog pd, int size, User user) {
            this.pd = pd;
            this.activity = activity;
            this.pos = new Setter<>();
            pos.value = 0;
            this.size = size;
            this.user = user;
        }

        /**
         * The size == 1 case fires on the first call. This gives the same result as the general
         * check, since pos starts at 0.
         */
        public synchronized void always() {
            if (size == 1) {
                pd.dismiss();
                // The current content fragment is looked up from the activity and cast to
                // NOLoginFragment, so this must still be the screen on top.
                NOLoginFragment fragment = (NOLoginFragment) Mold.getContentFragment(activity);
                fragment.openAuth(user);
                return;
            }

            // With size 3, the first two calls raise pos to 1 and then 2. The third call finds pos
            // == 2 and moves on to openAuth.
            if (pos.value == size - 1) {
                pd.dismiss();
                NOLoginFragment fragment = (NOLoginFragment) Mold.getContentFragment(activity);
                fragment.openAuth(user);
                return;
            }
            pos.value++;
        }
    }
}
