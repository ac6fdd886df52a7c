/*
 * Shows the signed-in user's saved addresses as one step of submitting an application, and moves
 * to the next step when one is picked. onStart loads the address list through a job run with a
 * dialog, and result fills the list. Each row's click builds an ArgSRInn from the picked address
 * and this fragment's ArgSRAddress argument, then opens either the guarantor step or the final
 * submit step. The jobMate field is shared by the load and by onStop, which stops listening once
 * the fragment stops.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.GuarantCard;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.cabinet.AddressNewFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRAddress;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantor;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRInn;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSubmitRequest;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRAddressFragment extends MyMoldContentFragment {

    public static SRAddressFragment newInstance(ArgSRAddress argSRAddress) {
        // Stores the argument as the fragment's parcelable argument. getArgSRAddress reads it
        // back, so it only finds an argument on fragments made through this method.
        return Mold.parcelableArgumentNewInstance(SRAddressFragment.class, argSRAddress);
    }

    public ArgSRAddress getArgSRAddress() {
        return Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated and result look up views through it after
        // inflation.
        this.vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_address);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        vsRoot.id(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showAouthDialog returns true the click ends here, so the new-address screen
                // opens only when it returns false.
                if (UIApi.showAouthDialog(getActivity())) return;
                Mold.addContent(getActivity(), AddressNewFragment.newInstance());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
        // Without authorization no request is made, and the list keeps whatever rows it already
        // had.
        if (!Gateway.instance.isAuthorization()) return;

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(
                "userInfo.jsp?action=8",
                "address_list"
        )).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String data) {
                // The response body is parsed as a JSON array of Address objects.
                result(JsonInput.parse(data, Address.JSON_ADAPTER.toArray()));
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    private void result(MyArray<Address> addressList) {

        LinearLayout layout = vsRoot.id(R.id.ll_checkout_address);
        // The layout is cleared first because onStart runs on every return to the fragment.
        // Without this, each reload would append a second copy of the rows.
        layout.removeAllViews();
        for (final Address address : addressList) {
            ViewSetup vsChild = new ViewSetup(getActivity(), R.layout.e_address_row);
            {
                String lastName = address.lastName;
                String firstName = address.firstName;
                String address1 = address.address1;
                // The name and the first address line are joined with an HTML line break. For
                // example, lastName X, firstName Y and address1 Z render as "X Y" above "Z".
                vsChild.textView(R.id.text).setText(Html.fromHtml(
                        lastName + " " + firstName + "<br/>" + address1
                ));
            }
            layout.addView(vsChild.view);

            vsChild.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UIApi.showAouthDialog(getActivity())) return;
                    // address is final so each row's listener captures the address for its own
                    // row.
                    ArgSRInn argSRInn = new ArgSRInn(address, getArgSRAddress());
                    {
                        // A guarantor is asked for when the price reaches the credit's minimum
                        // and the user has no VIP card.
                        User user = Gateway.instance.getUser();
                        // price minus the guarantor minimum at or above zero means price is at or
                        // above the minimum. For example, a price of 5000 with a minimum of 3000
                        // gives 2000 ≥ 0, and with vipCard empty or "0" that opens the guarantor
                        // step. A price of 2000 gives −1000, which goes straight to submit.
                        if (new BigDecimal(argSRInn.userData.price).subtract(
                                argSRInn.credit.getCreditGuarantorMinAmount()
                        ).compareTo(BigDecimal.ZERO) >= 0 && (
                                TextUtils.isEmpty(user.vipCard) || "0".equals(user.vipCard)
                        )) {
                            // The guarantor step receives the whole ArgSRInn, so the address,
                            // card, payment method, credit and user data chosen so far travel with
                            // it.
                            ArgSRGuarantor argSRGuarantor = new ArgSRGuarantor("", argSRInn);
                            Mold.addContent(getActivity(), SRGuarantoFragment.newInstance(argSRGuarantor));
                        } else {
                            // Without a guarantor, the request carries GuarantCard.DEFAULT, and
                            // every other choice is copied from argSRInn.
                            ArgSubmitRequest argSend = new ArgSubmitRequest(
                                    GuarantCard.DEFAULT,
                                    "",
                                    argSRInn.address,
                                    argSRInn.bankCard,
                                    argSRInn.paymentMethod,
                                    argSRInn.credit,
                                    argSRInn.userData
                            );
                            Mold.addContent(getActivity(), SubmitRequestFragment.newInstance(argSend));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, a response that arrives late does not reach result or the alert. onStart
        // starts a fresh load on the next return.
        jobMate.stopListening();
    }
}
