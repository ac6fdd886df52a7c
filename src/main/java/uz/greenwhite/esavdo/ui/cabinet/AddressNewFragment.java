/*
 * A separate form that only creates addresses. onActivityCreated sets the title, formats and seeds
 * the phone field, and wires the add button to address(). address() runs the UIApi.showAouthDialog
 * check, validates the five fields, and posts action 1 with id "0" to addOrderJSON.jsp through the
 * JobMate behind a wait dialog. A "0" status shows a success dialog whose OK pops the screen
 * without a result. Any other status, or a reply that can't be read, shows an alert and logs a
 * failed event.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class AddressNewFragment extends MyMoldContentFragment {

    /**
     * A single job manager is used for the one request this screen makes and is told to stop
     * listening in onStop.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static AddressNewFragment newInstance() {
        return new AddressNewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_address_new);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.add_address);

        vsRoot.editText(R.id.adr_phone)
                .addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Seeds the phone field with "+998", which fits the 13-character, "+"-prefixed number that
        // address() accepts.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.adr_phone), "+998");

        vsRoot.id(R.id.btn_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * The auth check runs here, before any field is read. When it returns true, nothing is
     * validated or sent.
     */
    private void address() {
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        String firstName = vsRoot.editText(R.id.adr_name).getText().toString();
        String lastName = vsRoot.editText(R.id.adr_last_name).getText().toString();
        String street = vsRoot.editText(R.id.adr_street).getText().toString();
        String house = vsRoot.editText(R.id.adr_address).getText().toString();
        // Only spaces are removed before validation. For example, "+998 90 123 45 67" becomes
        // "+998901234567", which is 13 characters.
        String phoneNumber = vsRoot.editText(R.id.adr_phone).getText().toString().replace(" ", "");
        String emailAddress = "";

        // Any empty field stops here with the "not all fields" alert, before the phone format is
        // checked.
        if (!TextUtils.isEmpty(firstName)
                && !TextUtils.isEmpty(lastName)
                && !TextUtils.isEmpty(house)
                && !TextUtils.isEmpty(street)
                && !TextUtils.isEmpty(phoneNumber)) {

            if (phoneNumber.length() == 13
                    && phoneNumber.startsWith("+")) {

                Map<String, String> params = new HashMap<>();
                params.put("73889154370dace34a72c8313113dc8d", "YOUR_API_KEY");
                params.put("1a0c96ff8c269c287f7388333e430336", "YOUR_API_TOKEN");
                params.put("action", "1");
                // The id is always "0", so this screen can only create an address, never change an
                // existing one.
                params.put("id", "0");
                params.put("firstName", firstName);
                params.put("lastName", lastName);
                params.put("email", emailAddress);
                // The province id, the city, and the distance, tAddress, tCords and iSummDetail
                // fields are the same fixed values AddressAddFragment sends.
                params.put("stateProvinceId", "135");
                params.put("city", "Ташкент");
                params.put("address1", house);
                params.put("address2", street);
                params.put("phoneNumber", phoneNumber);
                params.put("iDistance", "0");
                params.put("tDistance", "0");
                params.put("tAddress", "");
                params.put("tCords", "");
                params.put("iSummDetail", "0");

                ESavdoApp.logEvent("Onboarding-Add address");
                UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                        ActionJob.newInstance("addOrderJSON.jsp", params),
                        R.string.please_wait)
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // A "0" status is treated as success. The success event is
                                    // logged before the dialog is shown.
                                    if ("0".equals(json.getString("status"))) {
                                        ESavdoApp.logEvent("Onboarding-Add address succeed");
                                        UI.dialog()
                                                .title("")
                                                .message(R.string.address_suces_add)
                                                .positive(R.string.ok, new Command() {
                                                    @Override
                                                    public void apply() {
                                                        // Pops without a result, so no screen below receives
                                                        // the Boolean that AddressInfoFragment reacts to.
                                                        Mold.popContent(getActivity());
                                                    }
                                                })
                                                .show(getActivity());
                                    } else {
                                        ESavdoApp.logEvent("Onboarding-Add address failed");
                                        // On failure this branch reads the "msg" key. If it is
                                        // missing, getString throws and the catch below handles
                                        // it.
                                        String msg = json.getString("msg");
                                        UI.appMsgAlert(getActivity(), msg);
                                    }
                                } catch (Exception e) {
                                    // Reply parsing errors are also logged as a failed add before
                                    // the exception is shown.
                                    ESavdoApp.logEvent("Onboarding-Add address failed");
                                    UI.alertError(getActivity(), e);
                                }
                            }
                        })
                        .fail(new Promise.OnFail() {
                            @Override
                            public void onFail(Throwable err) {
                                // Failures of the job itself only show an alert and log no
                                // analytics event.
                                UI.appMsgAlert(getActivity(), err);
                            }
                        });

            } else {
                UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            }
        } else {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
        }
    }
}
