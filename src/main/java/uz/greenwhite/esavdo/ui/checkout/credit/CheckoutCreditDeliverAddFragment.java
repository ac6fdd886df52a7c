/*
 * A form for adding a delivery address during credit checkout. It checks that all five fields are
 * filled and the phone format is right. It then posts them, together with a set of fixed values,
 * to addOrderJSON.jsp. On success a dialog confirms the result, and its OK button goes back
 * through the activity.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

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

public class CheckoutCreditDeliverAddFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * Opens the form with no arguments; it reads nothing from its caller.
     */
    public static void open(Activity activity) {
        Mold.openContent(activity, CheckoutCreditDeliverAddFragment.class, null);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_address_add);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.add_address);
        // The add button is shown and wired here, so the address layout only acts as this form
        // when opened through this fragment.
        vsRoot.id(R.id.btn_add_address).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.btn_add_address).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent if the authorization dialog had to be shown.
        if (UIApi.showAouthDialog(getActivity())) return;
        switch (view.getId()) {
            case R.id.btn_add_address:
                address();
                break;
        }
    }

    private void address() {
        String name = vsRoot.editText(R.id.adr_name).getText().toString();
        String lastName = vsRoot.editText(R.id.adr_last_name).getText().toString();
        String address = vsRoot.editText(R.id.adr_street).getText().toString();
        String details = vsRoot.editText(R.id.adr_address).getText().toString();
        String phone = vsRoot.editText(R.id.adr_phone).getText().toString();

        // All five fields are required; an empty one stops the request before any server call.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(details)
                || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }

        // The phone must be "+" followed by 12 more characters, 13 in all; only the length and the
        // leading "+" are checked.
        if (phone.length() != 13 || !phone.startsWith("+")) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            return;
        }
        // Apart from the user's fields, every value is fixed: two constant key/value pairs, action
        // "1", id "0", region 135, the city, and zeros or empty strings for email, distances,
        // coordinates and sum detail. The street field goes into address2 and the details field
        // into address1.
        Map<String, String> params = new HashMap<>();
        params.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        params.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        params.put("action", "1");
        params.put("id", "0");
        params.put("firstName", name);
        params.put("lastName", lastName);
        params.put("email", "");
        params.put("stateProvinceId", "135");
        params.put("city", "Ташкент");
        params.put("address1", details);
        params.put("address2", address);
        params.put("phoneNumber", phone);
        params.put("iDistance", "0");
        params.put("tDistance", "0");
        params.put("tAddress", "");
        params.put("tCords", "");
        params.put("iSummDetail", "0");

        final ActionJob job = ActionJob.newInstance("addOrderJSON.jsp", params);

        UIHelper.jobMateExecuteWidthDialog(CheckoutCreditDeliverAddFragment.this, jobMate,
                job, R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Status "0" means the address was saved. OK then goes back;
                    // CheckoutCreditDeliverFragment, which opens this form, reloads its list in
                    // onStart.
                    if ("0".equals(json.getString("status"))) {
                        UI.dialog().title("").message(R.string.address_suces_add)
                                .positive(R.string.ok, new Command() {
                                    @Override
                                    public void apply() {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .show(getActivity());
                    } else {
                        // On failure the server's text comes from the "error" key, not "message".
                        UI.appMsgAlert(getActivity(), json.getString("error"));
                    }
                } catch (Exception err) {
                    UI.alertError(getActivity(), err);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable err) {
                UI.appMsgAlert(getActivity(), err);
            }
        });
    }

}
