/*
 * Requires the user to accept five conditions before the guarantor card step. The continue button
 * first passes the UIApi.showAouthDialog check and then calls continueCheckout. continueCheckout
 * adds CheckoutGuarantCardFragment with the unchanged ArgGuarantAccept only when all five
 * checkboxes are checked; otherwise it shows the checkout_condition_error message.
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
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgGuarantAccept;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutGuarantAcceptFragment extends MyMoldContentFragment {

    /**
     * Mold stores the argument; getArgGuarantAccept returns it so that continueCheckout can hand
     * it on unchanged.
     */
    public static CheckoutGuarantAcceptFragment newInstance(ArgGuarantAccept argGuarantAccept) {
        return Mold.parcelableArgumentNewInstance(CheckoutGuarantAcceptFragment.class, argGuarantAccept);
    }

    public ArgGuarantAccept getArgGuarantAccept() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Set in onCreateView; the button and the five checkboxes are read through it afterwards.
     */
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_guarantor_accept);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog check returns true, the click ends without reading any checkbox.
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }

                continueCheckout();
            }
        });
    }

    private void continueCheckout() {
        // All five boxes are read on every click. A single unchecked box, for example cb_5 with
        // the other four checked, is enough to show the error instead of moving on.
        boolean cb1 = vsRoot.compoundButton(R.id.cb_1).isChecked();
        boolean cb2 = vsRoot.compoundButton(R.id.cb_2).isChecked();
        boolean cb3 = vsRoot.compoundButton(R.id.cb_3).isChecked();
        boolean cb4 = vsRoot.compoundButton(R.id.cb_4).isChecked();
        boolean cb5 = vsRoot.compoundButton(R.id.cb_5).isChecked();

        if (cb1 && cb2 && cb3 && cb4 && cb5) {
            ArgGuarantAccept argGuarantAccept = getArgGuarantAccept();
            // The card fragment is added with the same argument this screen received.
            Mold.addContent(getActivity(), CheckoutGuarantCardFragment.newInstance(argGuarantAccept));
        } else {
            UI.appMsgAlert(getActivity(), R.string.checkout_condition_error);
        }
    }
}
