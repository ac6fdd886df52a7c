/*
 * Finishes sign-up after the SMS step: checks the SMS code and password fields, validates the
 * code, then registers the user, first saving an address when ArgVerifi.registerUser is set. Each
 * server step starts only from the previous step's success callback, and every step reads the
 * Register data kept in the fragment arguments. On success the user is stored in preferences, a
 * GCM token is requested and sent in the background, and cards held in the local database are sent
 * to the server in parallel. reloadCard then stores the server's card list and finishes the
 * activity.
 */
package uz.greenwhite.esavdo.ui.not_loged;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.bean.request.AddCart;
import uz.greenwhite.esavdo.bean.request.Register;
import uz.greenwhite.esavdo.bean.request.ValidateSms;
import uz.greenwhite.esavdo.common.ArgVerifi;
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
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class NOVerificationFragment extends MoldContentFragment {
    /**
     * Holds the inflated e_verification layout; set in onCreateView and used by every handler
     * afterwards.
     */
    private ViewSetup vsRoot;
    private final JobMate jobMate = new JobMate();

    /**
     * The ArgVerifi travels as a parcelable fragment argument, so it is rebuilt from arguments
     * after recreation instead of being kept in a field.
     */
    public static NOVerificationFragment newInstance(ArgVerifi arg) {
        return Mold.parcelableArgumentNewInstance(NOVerificationFragment.class, arg);
    }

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

        vsRoot.button(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationSmsCode();
            }
        });

        // Both password fields go through the same UIHelper call.
        UIHelper.passwordEditText(vsRoot.editText(R.id.password));
        UIHelper.passwordEditText(vsRoot.editText(R.id.confrm_password));
    }

    /**
     * Local checks run first: all three fields must be filled and the two passwords must be equal.
     * Only then is the phone from the earlier step sent with the code.
     */
    private void verificationSmsCode() {
        String smsCode = vsRoot.editText(R.id.sms_code).getText().toString();
        final String pass = vsRoot.editText(R.id.password).getText().toString();
        String confPass = vsRoot.editText(R.id.confrm_password).getText().toString();

        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(confPass)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }

        if (!pass.equals(confPass)) {
            UI.appMsgAlert(getActivity(), R.string.password_do_not_match);
            return;
        }

        // Read once and made final so the success callback can choose between the address path and
        // the plain path.
        final ArgVerifi arg = getArgVerifi();

        // Pairs the phone from the first screen with the typed code; the server ties the code to
        // that number.
        String smsBody = JsonOutput.stringify(new ValidateSms(arg.register.phone, smsCode), ValidateSms.JSON_ADAPTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstancePaycard("api/External/RegisterUser", smsBody), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String response) {
                        try {
                            JSONObject object = new JSONObject(response);

                            // This endpoint replies with a boolean status, unlike the later steps,
                            // which compare a string status with "0". getBoolean throws when the
                            // field is missing, and the catch below shows that as an error.
                            boolean status = object.getBoolean("status");
                            if (!status) {
                                String msg = object.getString("message");
                                if (TextUtils.isEmpty(msg))
                                    msg = getString(R.string.error);
                                // An empty server message falls back to the generic error text,
                                // and the dialog is titled with the wrong-code string.
                                UI.alert(getActivity(), msg, getString(R.string.sms_code_wrong));
                                return;
                            }

                            // Registration together with the address
                            if (arg.registerUser) {
                                registerUserInAddress(pass);
                                return;
                            }

                            // Register process
                            register(pass, "0");
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    // Saves the address first, then registers the user with its id
    private void registerUserInAddress(final String password) {
        // Uses the address adapter, so this body carries the address fields of the same Register
        // object.
        String body = JsonOutput.stringify(getArgVerifi().register, Register.JSON_ADAPTER_ADD_ADDRESS);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("addOrderJSON.jsp", body), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status of "0" counts as success, and the returned id is passed on
                            // to register; otherwise the server "msg" is shown when present, or a
                            // generic retry message.
                            if ("0".equals(object.getString("status"))) {
                                register(password, object.getString("id"));
                                return;
                            }
                            String msg = getString(R.string.something_is_wrong_try_again);
                            if (object.has("msg"))
                                msg = object.getString("msg");
                            UI.alertError(getActivity(), msg);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    private void register(final String password, String id) {
        // withPassword adds the password and the address id ("0" or the id from
        // registerUserInAddress) before the register adapter writes the body.
        String body = JsonOutput.stringify(getArgVerifi().register.withPassword(password, id), Register.JSON_ADAPTER_REGISTER);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", body), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status of "0" with an authToken completes registration; the token
                            // and the typed password are stored by saveUser.
                            if ("0".equals(object.getString("status"))) {
                                saveUser(object.getString("authToken"), password);
                                return;
                            }
                            String msg = getString(R.string.something_is_wrong_try_again);
                            if (object.has("msg"))
                                msg = object.getString("msg");
                            UI.alertError(getActivity(), msg);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    /**
     * Saves the user before starting anything else, then launches the GCM job and card upload
     * together; sendCard does not wait for the token job. Exceptions thrown here reach the catch
     * in register's callback.
     */
    private void saveUser(String token, String password) throws Exception {
        ArgVerifi arg = getArgVerifi();
        User user = new User(arg.register.name, arg.register.surname, arg.register.phone, password, token);
        // The stored user carries the auth token, which later requests rely on.
        Gateway.instance.getPrefValue().user.set(user);

        // Asks GCM for a registration token on a background job. An IOException becomes an empty
        // string, so a network failure here never reaches the fail path.
        JobApi.execute(new ShortJob<String>() {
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
        }).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(final String token) {
                // With no token, the device registration request is skipped entirely.
                if (TextUtils.isEmpty(token)) return;

                Map<String, String> params = new HashMap<>();
                params.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
                params.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
                params.put("action", "4");
                params.put("device", "2");
                params.put("token", token);
                // Sent with JobApi directly rather than jobMate, so stopping this fragment does
                // not detach it; the response is only printed.
                JobApi.execute(ActionJob.newInstance("userSetJSON.jsp", params))
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String response) {
                                System.out.println(response);
                            }
                        });
            }
        });
        sendCard(user);
    }

    private void sendCard(User user) {
        // Cards saved locally before sign-up are read from the database as a JSON array; with
        // none, the card list is fetched at once.
        MyArray<Card> cards = JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
        if (cards.isEmpty()) {
            reloadCard();
            return;
        }

        // Non-cancelable, so the user cannot leave while the parallel card requests are still
        // running; Parallel dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();

        final Parallel parallel = new Parallel(getActivity(), pd, cards.size());
        for (Card card : cards) {
            // One request per card, all started without waiting; each carries the card id, "1" and
            // that card's quantity.
            String body = JsonOutput.stringify(new AddCart(card.id, "1", card.quantity), AddCart.JSON_ADAPTER);
            jobMate.execute(ActionJob.newInstance("userSetJSON.jsp", body))
                    .always(new Promise.OnAlways<String>() {
                        @Override
                        public void onAlways(boolean hasData, String data, Throwable fail) {
                            // always runs on both success and failure, so every request moves the
                            // counter once and one failed card cannot block the finish.
                            ESavdoApp.logEvent(hasData ? "Onboarding-Add card succeed" : "Onboarding-Add card failed");
                            parallel.always();
                        }
                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * Counts finished card requests and, after the last one, dismisses the dialog and calls
     * reloadCard on the fragment currently shown in the activity.
     */
    static class Parallel {
        final ProgressDialog pd;
        final Activity activity;
        /**
         * The counter is kept in a Setter object and changed only inside the synchronized always
         * method.
         */
        final Setter<Integer> pos;
        final int size;

        public Parallel(Activity activity, ProgressDialog pd, int size) {
            this.pd = pd;
            this.activity = activity;
            pos = new Setter<>();
            pos.value = 0;
            this.size = size;
        }

        /**
         * Synchronized so that callbacks arriving together cannot lose an increment. With size 3,
         * the third call raises pos from 2 to 3 and triggers the reload.
         */
        public synchronized void always() {
            // A single card finishes on its first callback without touching the counter.
            if (size == 1) {
                pd.dismiss();
                ((NOVerificationFragment) Mold.getContentFragment(activity)).reloadCard();
                return;
            }

            pos.value++;
            if (pos.value == size) {
                pd.dismiss();
                ((NOVerificationFragment) Mold.getContentFragment(activity)).reloadCard();
            }
        }
    }

    /**
     * Fetches the card list, saves the raw response over the local card data and finishes the
     * activity, ending the sign-up flow. A failure shows a retry message and leaves the activity
     * open.
     */
    public void reloadCard() {
        Gateway.instance.getUser();
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String response) {
                        // The stored value is the raw response text, the same form that sendCard
                        // parses with the card array adapter.
                        Gateway.instance.getDatabase().value.card.set(response);

                        getActivity().finish();
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.appMsgAlert(getActivity(), R.string.something_is_wrong_try_again);
                    }
                });
    }
}
