/*
 * Asks the user to tick five condition checkboxes before moving to the guarantor's bank-card step.
 * The continue button first runs the authorization check; if it returns true, the click stops
 * there. Otherwise continueCheckout moves on only when every box is ticked. It passes the
 * unchanged argument to SRGuarantBankCardFragment, and otherwise shows the checkout condition
 * alert.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantAccept;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRGuarantAcceptFragment extends MyMoldContentFragment {

    private ViewSetup vsRoot;

    public static SRGuarantAcceptFragment newInstance(ArgSRGuarantAccept arg) {
        return Mold.parcelableArgumentNewInstance(SRGuarantAcceptFragment.class, arg);
    }

    public ArgSRGuarantAccept getArgSRGuarantAccept() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the cb_1 to cb_5 checkboxes and btn_continue, because
        // continueCheckout and onActivityCreated look them up by id.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_guarantor_accept);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);
        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                continueCheckout();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; unlike the other submit-request screens, this one starts no jobs of
        // its own.
        UIHelper.reloadCardCount();
    }

    private void continueCheckout() {
        boolean checked1 = vsRoot.compoundButton(R.id.cb_1).isChecked();
        boolean checked2 = vsRoot.compoundButton(R.id.cb_2).isChecked();
        boolean checked3 = vsRoot.compoundButton(R.id.cb_3).isChecked();
        boolean checked4 = vsRoot.compoundButton(R.id.cb_4).isChecked();
        boolean checked5 = vsRoot.compoundButton(R.id.cb_5).isChecked();
        // All five boxes are required; leaving any one unticked, including all of them, shows the
        // same alert and the screen stays open.
        if (checked1 && checked2 && checked3 && checked4 && checked5) {
            ArgSRGuarantAccept accept = getArgSRGuarantAccept();
            // The argument is forwarded as it came, so the next screen gets exactly the data this
            // one received.
            Mold.addContent(getActivity(), SRGuarantBankCardFragment.newInstance(accept));
        } else {
            UI.appMsgAlert(getActivity(), R.string.checkout_condition_error);
        }
    }
}
