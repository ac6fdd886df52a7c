/*
 * Shows the credit checkout conditions as five checkboxes and moves on only when every one of them
 * is ticked. The continue button first runs the authorisation check in UIApi.showAouthDialog and
 * stops when it returns true. Otherwise, continueCheckout pushes CheckoutAdvanceMethodFragment
 * with the same ArgAccept this fragment received. vsRoot is created in onCreateView and used from
 * onActivityCreated on, so the view must exist before the button is wired.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAccept;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutAcceptFragment extends MyMoldContentFragment {

    public static CheckoutAcceptFragment newInstance(ArgAccept arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutAcceptFragment.class, arg);
    }

    public ArgAccept getArgAccept() {
        return Mold.parcelableArgument(this);
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_accept);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);
        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                continueCheckout();
            }
        });
    }

    /**
     * All five boxes must be checked. If any one is unchecked, the user gets the conditions error
     * alert and stays on this screen.
     */
    private void continueCheckout() {
        boolean cb1 = vsRoot.compoundButton(R.id.cb_1).isChecked();
        boolean cb2 = vsRoot.compoundButton(R.id.cb_2).isChecked();
        boolean cb3 = vsRoot.compoundButton(R.id.cb_3).isChecked();
        boolean cb4 = vsRoot.compoundButton(R.id.cb_4).isChecked();
        boolean cb5 = vsRoot.compoundButton(R.id.cb_5).isChecked();
        if (cb1 && cb2 && cb3 && cb4 && cb5) {
            Mold.addContent(getActivity(), CheckoutAdvanceMethodFragment.newInstance(getArgAccept()));
        } else {
            UI.appMsgAlert(getActivity(), R.string.checkout_condition_error);
        }
    }
}
