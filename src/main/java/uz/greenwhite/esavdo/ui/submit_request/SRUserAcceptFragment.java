/*
 * Shows the request conditions as five checkboxes and only lets the user continue once every one
 * is ticked, forwarding the incoming argument unchanged to SRAdvanceMethodFragment.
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
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserAccept;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRUserAcceptFragment extends MyMoldContentFragment {

    /**
     * Stores arg with Mold as the parcelable argument that getArgSRUserAccept later returns.
     */
    public static SRUserAcceptFragment newInstance(ArgSRUserAccept arg) {
        return Mold.parcelableArgumentNewInstance(SRUserAcceptFragment.class, arg);
    }

    public ArgSRUserAccept getArgSRUserAccept() {
        return Mold.parcelableArgument(this);
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_user_accept);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);


        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showAouthDialog returns true the checkboxes are not even read.
                if (UIApi.showAouthDialog(getActivity())) return;
                continueCheckout();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the card count on every start of this screen.
        UIHelper.reloadCardCount();
    }

    private void continueCheckout() {
        boolean cb_1 = vsRoot.compoundButton(R.id.cb_1).isChecked();
        boolean cb_2 = vsRoot.compoundButton(R.id.cb_2).isChecked();
        boolean cb_3 = vsRoot.compoundButton(R.id.cb_3).isChecked();
        boolean cb_4 = vsRoot.compoundButton(R.id.cb_4).isChecked();
        boolean cb_5 = vsRoot.compoundButton(R.id.cb_5).isChecked();
        // All five boxes must be checked; leaving any one unchecked shows the condition error and
        // keeps the user on this screen. Their states are read at the moment of the tap, not
        // tracked while they change.
        if (cb_1 && cb_2 && cb_3 && cb_4 && cb_5) {
            Mold.addContent(getActivity(), SRAdvanceMethodFragment.newInstance(getArgSRUserAccept()));
        } else {
            UI.appMsgAlert(getActivity(), R.string.checkout_condition_error);
        }
    }
}
