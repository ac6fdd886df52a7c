/*
 * Lists the user's saved addresses during credit checkout and reloads them each time the screen
 * starts. Tapping a row pairs that Address with the incoming ArgAddress in an ArgCheckoutCredit,
 * and adds CheckoutCreditFragment. The add button opens CheckoutCreditDeliverAddFragment; after it
 * returns, the next onStart loads the list again.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAddress;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgCheckoutCredit;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutCreditDeliverFragment extends MyMoldContentFragment {

    /**
     * Receives the order, card and guarantor data as a parcelable argument; each row tap reads it
     * again to pass it forward.
     */
    public static CheckoutCreditDeliverFragment newInstance(ArgAddress arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutCreditDeliverFragment.class, arg);
    }

    public ArgAddress getArgAddress() {
        return Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_deliver);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        vsRoot.id(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the add form also needs authorization.
                if (UIApi.showAouthDialog(getActivity())) return;
                CheckoutCreditDeliverAddFragment.open(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Gateway.instance.getUser();
        // Without authorization, only the auth dialog is shown and no list is requested.
        if (!Gateway.instance.isAuthorization()) {
            showAuthDialog();
            return;
        }
        // Action 8 of userInfo.jsp returns the address list, shown with a wait dialog and tied to
        // jobMate.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?action=8", "address_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        // The reply is parsed as a JSON array of Address, then handed to result to
                        // build the rows.
                        MyArray<Address> addresses = JsonInput.parse(result, Address.JSON_ADAPTER.toArray());
                        result(addresses);
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    /**
     * Clears the container before adding rows, so repeated onStart loads replace the list rather
     * than adding to it.
     */
    private void result(MyArray<Address> addresses) {
        LinearLayout linear = vsRoot.id(R.id.ll_checkout_address);
        linear.removeAllViews();
        for (final Address address : addresses) {
            ViewSetup vsItem = new ViewSetup(getActivity(), R.layout.e_address_row);
            String lastName = address.lastName;
            String firstName = address.firstName;
            String address1 = address.address1;
            // Each row shows last name and first name, then address1 on a second line, because
            // Html.fromHtml turns the <br/> into a line break.
            vsItem.textView(R.id.text).setText(Html.fromHtml(lastName + " "
                    + firstName + "<br/>" + address1));

            linear.addView(vsItem.view);
            vsItem.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap checks authorization again before moving on.
                    if (UIApi.showAouthDialog(getActivity())) return;
                    ArgAddress args = getArgAddress();
                    // The chosen address travels with everything gathered on the earlier screens.
                    ArgCheckoutCredit checkoutArg = new ArgCheckoutCredit(address, args);
                    Mold.addContent(getActivity(), CheckoutCreditFragment.newInstance(checkoutArg));
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops jobMate listening, as the other checkout screens do.
        jobMate.stopListening();
    }

}
