/*
 * Loads the payment methods for the cart from the server and lists them as tappable rows that
 * continue checkout. The request uses action 3 for cart type 4 and action 1 for every other cart
 * type. For cart type 4, a tap always opens the order summary in CheckoutPInfoFragment. For other
 * cart types, the "Payments.UzCard" method opens CheckoutBankCardFragment, and any other method
 * opens the summary. The ArgPMethod argument carries the cart, address, delivery method, bonus and
 * pay amounts forward together with the chosen method.
 */
package uz.greenwhite.esavdo.ui.checkout.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgBankPaycard;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgCheckout;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgPMethod;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutPaymentMethodFragment extends MyMoldContentFragment {

    /**
     * Runs the payment-method request behind a please-wait dialog; onStop calls stopListening on
     * it.
     */
    private final JobMate jobMate = new JobMate();

    /**
     * Stores argPMethod as the parcelable argument that getArgPMethod and each row tap read back.
     */
    public static CheckoutPaymentMethodFragment newInstance(ArgPMethod argPMethod) {
        return Mold.parcelableArgumentNewInstance(CheckoutPaymentMethodFragment.class, argPMethod);
    }

    private ViewSetup vsRoot;

    public ArgPMethod getArgPMethod() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_payment_method);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle2(getActivity(), R.string.checkout_order);

        ArgPMethod argPMethod = getArgPMethod();
        String s = "setings.jsp?73eb65ec486bd1ac4afd696002089508=883af2902de0f899a79307049cc595a9&1a0c96ff8c269c287f7388333e430336=11d3f6327384e8ec52345b579d7ec071&action=1";
        // Cart type 4 switches the request from action 1 to action 3; all other query parameters
        // are the same.
        if (argPMethod.cartType == 4) {
            s = "setings.jsp?73eb65ec486bd1ac4afd696002089508=883af2902de0f899a79307049cc595a9&1a0c96ff8c269c287f7388333e430336=11d3f6327384e8ec52345b579d7ec071&action=3";
        }
        Promise<String> p = UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(s, "payment_method"), R.string.please_wait);

        p.done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String string) {
                        try {
                            showResult(string);
                        } catch (Exception e) {
                            // A parse error in showResult is shown as an error alert instead of
                            // escaping the callback.
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        UI.alertError(getActivity(), error);
                    }
                });
    }

    private void showResult(String s) throws Exception {

        LinearLayout linearLayout = vsRoot.id(R.id.ll_deliver_method);
        // Existing rows are removed so a repeated load does not stack duplicate method rows.
        linearLayout.removeAllViews();
        // An unparsable reply throws here, before any row is added, and onDone reports it.
        final MyArray<PaymentMethod> paymentMethod = JsonInput.parse(s, PaymentMethod.JSON_ADAPTER.toArray());
        for (final PaymentMethod p : paymentMethod) {
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_checkout_dmethod_row);
            vs.textView(R.id.text).setText(p.name);
            vs.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing further when UIApi.showAouthDialog returns true.
                    if (UIApi.showAouthDialog(getActivity()))
                        return;

                    ArgPMethod argPMethod = getArgPMethod();
                    // Cart type 4 is checked first, so even the "Payments.UzCard" method goes
                    // straight to the summary for that cart type.
                    if (argPMethod.cartType == 4) {
                        // The argument is read again at tap time and combined with the tapped
                        // method p; maxBonus and argPay are passed along unchanged.
                        ArgCheckout argCheckout = new ArgCheckout(argPMethod.card, argPMethod.address,
                                argPMethod.deliverMethod, p,
                                argPMethod.cartType, argPMethod.maxBonus, argPMethod.argPay);
                        CheckoutPInfoFragment fragment = CheckoutPInfoFragment.newInstance(argCheckout);
                        Mold.addContent(getActivity(), fragment);
                    } else if ("Payments.UzCard".equals(p.systemName)) {
                        // ArgBankPaycard wraps the chosen method together with the whole
                        // ArgPMethod for the bank card screen.
                        ArgBankPaycard bankPaycard = new ArgBankPaycard(p, argPMethod);
                        CheckoutBankCardFragment fragment = CheckoutBankCardFragment.newInstance(bankPaycard);
                        Mold.addContent(getActivity(), fragment);
                    } else {
                        ArgCheckout argCheckout = new ArgCheckout(argPMethod.card, argPMethod.address,
                                argPMethod.deliverMethod, p,
                                argPMethod.cartType, argPMethod.maxBonus, argPMethod.argPay);
                        CheckoutPInfoFragment fragment = CheckoutPInfoFragment.newInstance(argCheckout);
                        Mold.addContent(getActivity(), fragment);
                    }
                }
            });
            linearLayout.addView(vs.view);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shared JobMate when the fragment stops, so the pending method load stops
        // reporting to it.
        jobMate.stopListening();
    }
}
