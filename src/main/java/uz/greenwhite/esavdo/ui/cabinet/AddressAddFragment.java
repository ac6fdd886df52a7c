/*
 * Shows an address form that either edits an existing address or creates a new one, and can also
 * delete the address being edited. The address arrives as a parcelable ArgAddress argument.
 * onActivityCreated fills the fields and shows the save and remove buttons when the address id is
 * non-empty, or the add button otherwise. Clicks first pass the UIApi.showAouthDialog check.
 * address() then validates the fields and posts action 1 to addOrderJSON.jsp, while
 * removeAddress() posts action 10 with the address id. Both requests run through the same JobMate
 * behind a wait dialog, and their success dialogs pop this screen, passing true after an edit or a
 * removal.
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
import uz.greenwhite.esavdo.common.ArgAddress;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class AddressAddFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * One job manager is shared by both server calls, so stopping it in onStop covers save, add
     * and remove alike.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    /**
     * Stores the address in the fragment arguments, and getArgAddress reads it back. Every method
     * reads the argument afresh instead of caching it in a field.
     */
    public static AddressAddFragment newInstance(ArgAddress address) {
        return Mold.parcelableArgumentNewInstance(AddressAddFragment.class, address);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.vsRoot = new ViewSetup(inflater, container, R.layout.e_address_add);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgAddress argument = getArgAddress();

        // Formats the phone number while it is typed. address() strips spaces from it again before
        // checking the length and sending it.
        vsRoot.editText(R.id.adr_phone)
                .addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Seeds the phone field with the "+998" prefix, which fits the 13-character, "+"-prefixed
        // number that address() requires.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.adr_phone), "+998");

        // an existing address is edited, otherwise a new one is added
        if (!TextUtils.isEmpty(argument.address.id)) {
            // Maps stored fields onto the form with the same pairing address() uses when sending:
            // address2 goes to the street field and address1 to the adr_address (house) field.
            vsRoot.editText(R.id.adr_name).setText(argument.address.firstName);
            vsRoot.editText(R.id.adr_last_name).setText(argument.address.lastName);
            vsRoot.editText(R.id.adr_street).setText(argument.address.address2);
            vsRoot.editText(R.id.adr_address).setText(argument.address.address1);
            vsRoot.editText(R.id.adr_phone).setText(argument.address.phone);
            // Only these buttons are made visible here. The others keep whatever visibility the
            // layout gives them, so the id decides which actions the user can reach.
            vsRoot.id(R.id.btn_save_address).setVisibility(View.VISIBLE);
            vsRoot.id(R.id.btn_remove_address).setVisibility(View.VISIBLE);

        } else {
            vsRoot.id(R.id.btn_add_address).setVisibility(View.VISIBLE);
        }

        // Listeners go on all three buttons in both modes. Only the visibility set above limits
        // which ones can be tapped.
        vsRoot.id(R.id.btn_save_address).setOnClickListener(this);
        vsRoot.id(R.id.btn_remove_address).setOnClickListener(this);
        vsRoot.id(R.id.btn_add_address).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    public void onClick(View v) {
        // When showAouthDialog returns true, the click is dropped entirely and no request is sent.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        switch (v.getId()) {
            // Save and add share one handler. address() tells an edit from a create by whether the
            // argument's id is empty.
            case R.id.btn_save_address:
            case R.id.btn_add_address:
                address();
                break;
            case R.id.btn_remove_address:
                removeAddress();
                break;
        }
    }

    /**
     * Sends action 10 with the current address id. A "0" status in the JSON reply shows a
     * confirmation whose OK pops this screen with true. Any other status shows the reply's msg if
     * present, or a generic retry message. A reply that isn't JSON, or has no status, lands in the
     * catch and shows the exception.
     */
    private void removeAddress() {

        ArgAddress argAddress = getArgAddress();

        Map<String, String> params = new HashMap<>();
        params.put("73889154370dace34a72c8313113dc8d", "YOUR_API_KEY");
        params.put("1a0c96ff8c269c287f7388333e430336", "YOUR_API_TOKEN");

        params.put("action", "10");
        params.put("address_id", argAddress.address.id);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("addOrderJSON.jsp", params),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if ("0".equals(json.getString("status"))) {
                                UI.dialog()
                                        .title("")
                                        .message(R.string.address_suces_remove)
                                        .positive(R.string.ok, new Command() {
                                            @Override
                                            public void apply() {
                                                // The true result reaches
                                                // AddressInfoFragment.onAboveContentPopped, which
                                                // then pops itself too, so the info screen of the
                                                // removed address does not stay open.
                                                Mold.popContent(getActivity(), true);
                                            }
                                        })
                                        .show(getActivity());
                            } else {
                                String msg = getString(R.string.something_is_wrong_try_again);
                                if (json.has("msg")) {
                                    msg = json.getString("msg");
                                }
                                UI.appMsgAlert(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });

    }

    /**
     * Stops with a "not all fields" alert if any of the five fields is empty. It then shows an
     * incorrect-phone alert unless the space-stripped number is exactly 13 characters starting
     * with "+". For example, "+998 90 123 45 67" becomes "+998901234567", which is 13 characters
     * and passes. Valid input is sent as action 1, and email is always sent empty.
     */
    private void address() {
        String firstName = vsRoot.editText(R.id.adr_name).getText().toString();
        String lastName = vsRoot.editText(R.id.adr_last_name).getText().toString();
        String street = vsRoot.editText(R.id.adr_street).getText().toString();
        String house = vsRoot.editText(R.id.adr_address).getText().toString();
        String phoneNumber = vsRoot.editText(R.id.adr_phone).getText().toString().replace(" ", "");
        String emailAddress = "";

        if (!TextUtils.isEmpty(firstName)
                && !TextUtils.isEmpty(lastName)
                && !TextUtils.isEmpty(house)
                && !TextUtils.isEmpty(street)
                && !TextUtils.isEmpty(phoneNumber)) {

            if (phoneNumber.length() == 13
                    && phoneNumber.startsWith("+")) {

                final ArgAddress arg = getArgAddress();

                Map<String, String> params = new HashMap<>();
                params.put("73889154370dace34a72c8313113dc8d", "YOUR_API_KEY");
                params.put("1a0c96ff8c269c287f7388333e430336", "YOUR_API_TOKEN");
                params.put("action", "1");
                // An empty id is sent as "0", the same value AddressNewFragment sends for a new
                // address. A non-empty id is sent unchanged, so the server receives the address
                // being edited.
                params.put("id", TextUtils.isEmpty(arg.address.id) ? "0" : arg.address.id);
                params.put("firstName", firstName);
                params.put("lastName", lastName);
                params.put("email", emailAddress);
                // The province id, the city, and the distance, tAddress, tCords and iSummDetail
                // fields are fixed constants on every call.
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

                // This event is logged before the request for both edits and creates. Only creates
                // log the matching success event.
                ESavdoApp.logEvent("Onboarding-Add address");
                UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                        ActionJob.newInstance("addOrderJSON.jsp", params),
                        R.string.please_wait)
                        .done(new Promise.OnDone<String>() {
                            @Override
                            public void onDone(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if ("0".equals(json.getString("status"))) {
                                        // The argument captured before the request decides the
                                        // outcome. An empty id means a create: the success event
                                        // is logged and the pop carries no result. Otherwise the
                                        // edit path pops with true.
                                        if (TextUtils.isEmpty(arg.address.id)) {
                                            ESavdoApp.logEvent("Onboarding-Add address succeed");
                                            UI.dialog()
                                                    .title("")
                                                    .message(R.string.address_suces_add)
                                                    .positive(R.string.ok, new Command() {
                                                        @Override
                                                        public void apply() {
                                                            Mold.popContent(getActivity());
                                                        }
                                                    })
                                                    .show(getActivity());
                                        } else {
                                            UI.dialog()
                                                    .title("")
                                                    .message(R.string.address_suces_changed)
                                                    .positive(R.string.ok, new Command() {
                                                        @Override
                                                        public void apply() {
                                                            // Passing true makes AddressInfoFragment close as
                                                            // well, so the user returns past the details of the
                                                            // changed address.
                                                            Mold.popContent(getActivity(), true);
                                                        }
                                                    })
                                                    .show(getActivity());
                                        }
                                    } else {
                                        ESavdoApp.logEvent("Onboarding-Add address failed");
                                        // On failure this branch reads the "error" key. A reply
                                        // without that key makes getString throw, and the catch
                                        // below shows the exception instead.
                                        String msg = json.getString("error");
                                        UI.appMsgAlert(getActivity(), msg);
                                    }
                                } catch (Exception e) {
                                    UI.alertError(getActivity(), e);
                                }
                            }
                        })
                        .fail(new Promise.OnFail() {
                            @Override
                            public void onFail(Throwable err) {
                                // Errors from the job itself, rather than from the reply, are
                                // shown here.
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

    public ArgAddress getArgAddress() {
        return Mold.parcelableArgument(this);
    }
}
