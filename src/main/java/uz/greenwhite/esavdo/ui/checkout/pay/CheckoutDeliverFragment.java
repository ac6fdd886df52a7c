/*
 * Lists the signed-in user's saved addresses, reloading them on every onStart, and leads from an
 * address to a choice of delivery method. Picking an address fetches the delivery methods and
 * shows them in a dialog. The chosen method, the address and the incoming ArgPayDeliver are
 * wrapped into ArgPMethod for the payment-method step. jobMate runs both requests and is stopped
 * in onStop, so late replies do not touch the view. A guest gets the sign-in dialog instead of a
 * list.
 */
package uz.greenwhite.esavdo.ui.checkout.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.DeliveryMethod;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutCreditDeliverAddFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgDMethod;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgPMethod;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgPayDeliver;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.DialogBuilder;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Address step of the pay-now checkout. Lists the user's saved addresses; picking one loads the
 * delivery methods, and the method chosen in a dialog opens the payment-method step.
 */
public class CheckoutDeliverFragment extends MyMoldContentFragment {

    /**
     * The argument carries the choices made before this step and is read back by getArgPayDeliver.
     */
    public static CheckoutDeliverFragment newInstance(ArgPayDeliver arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutDeliverFragment.class, arg);
    }

    public ArgPayDeliver getArgPayDeliver() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Shared by the address-list and delivery-method requests.
     */
    private final JobMate jobMate = new JobMate();

    /**
     * Created in onCreateView; result and the click handler depend on it.
     */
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
        // Sets the checkout title shown above this step.
        Mold.setTitle2(getActivity(), R.string.checkout_order);

        // When the sign-in check shows its dialog, the add-address screen does not open.
        vsRoot.id(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) return;
                CheckoutCreditDeliverAddFragment.open(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cart count badge is refreshed on each start, before the check for a signed-in user.
        UIHelper.reloadCardCount();
        // Without a signed-in user the sign-in dialog is shown and no list is requested.
        if (!Gateway.instance.isAuthorization()) {
            showAuthDialog();
            return;
        }
        // Runs on every start, so the list is fresh after returning from the add-address screen.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.N_ADDRESS_LIST, "address_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            // A parse failure goes to the catch block and is shown as an error
                            // dialog, and the list keeps its previous rows.
                            MyArray<Address> addresses = JsonInput.parse(result, Address.JSON_ADAPTER.toArray());
                            // Runs only after a successful parse, so a bad reply never clears the
                            // rows.
                            result(addresses);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    private void result(MyArray<Address> addresses) {
        LinearLayout linear = vsRoot.id(R.id.ll_checkout_address);
        // Old rows are removed first so repeated loads do not duplicate entries.
        linear.removeAllViews();
        // An empty list leaves the container empty; no separate empty view is shown here.
        for (final Address address : addresses) {
            ViewSetup vsItem = new ViewSetup(getActivity(), R.layout.e_address_row);
            // Each row shows "last first" on one line and address1 on the next.
            vsItem.textView(R.id.text).setText(Html.fromHtml(address.lastName + " "
                    + address.firstName + "<br/>" + address.address1));

            linear.addView(vsItem.view);
            // Each row's listener captures its own address, so the tapped row's address is the one
            // passed on.
            vsItem.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sign-in is checked again here, because the list can still be on screen
                    // after the session changes.
                    if (UIApi.showAouthDialog(getActivity())) return;
                    chooseDeliveryMethod(address);
                }
            });
        }
    }

    /**
     * Loads the delivery methods and lets the user pick one. The pick passes the address and the
     * method on with everything collected in the earlier steps.
     */
    private void chooseDeliveryMethod(final Address address) {
        // The methods are requested anew on each address tap rather than cached.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.DELIVER_METHOD, "deliver_method"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            MyArray<DeliveryMethod> methods = JsonInput.parse(result, DeliveryMethod.JSON_ADAPTER.toArray());
                            // The dialog lists the methods by name, and picking one runs apply
                            // with that method.
                            UI.dialog().title(R.string.deliver_method)
                                    .option(methods, new DialogBuilder.CommandFacade<DeliveryMethod>() {
                                        @Override
                                        public void apply(DeliveryMethod deliveryMethod) {
                                            // The address is wrapped together with the earlier
                                            // checkout argument, and the chosen delivery method is
                                            // added around that.
                                            ArgDMethod argDMethod = new ArgDMethod(address, getArgPayDeliver());
                                            Mold.addContent(getActivity(), CheckoutPaymentMethodFragment.newInstance(
                                                    new ArgPMethod(deliveryMethod, argDMethod)));
                                        }

                                        @Override
                                        public CharSequence getName(DeliveryMethod deliveryMethod) {
                                            return deliveryMethod.name;
                                        }
                                    })
                                    .show(getActivity());
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    /**
     * Stopping the jobs here keeps their callbacks from running on a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

}
