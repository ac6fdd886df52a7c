/*
 * Lists the advance-payment methods for a credit checkout and opens card attachment for the one
 * the user picks. onActivityCreated starts a server job behind a wait dialog, tied to the
 * fragment's JobMate. On success, showResult parses the returned JSON into PaymentMethod rows.
 * Tapping a row runs the authorisation check and then pushes CheckoutAttachCardFragment with that
 * method and the original ArgAccept. Failures in the request or in parsing are reported through an
 * error alert.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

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
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAccept;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAttachCard;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutAdvanceMethodFragment extends MyMoldContentFragment {

    public static CheckoutAdvanceMethodFragment newInstance(ArgAccept arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutAdvanceMethodFragment.class, arg);
    }

    public ArgAccept getArgAccept() {
        return Mold.parcelableArgument(this);
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_advance);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        // The request runs on each call to onActivityCreated. Its result arrives as a raw JSON
        // string in the done callback.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=4",
                        "payment_method"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        // Parsing or layout errors in showResult are caught here and shown as an
                        // alert instead of escaping the callback.
                        try {
                            showResult(data);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable th) {
                        UI.alertError(getActivity(), th);
                    }
                });
    }

    /**
     * Builds one clickable row per parsed payment method in the order the JSON gives them. An
     * empty array leaves the list empty.
     */
    private void showResult(String data) throws Exception {
        LinearLayout llAdvance = vsRoot.id(R.id.ll_advance_method);
        // Old rows are cleared first, so a repeated load replaces the list instead of appending
        // duplicates.
        llAdvance.removeAllViews();
        for (final PaymentMethod p : JsonInput.parse(data, PaymentMethod.JSON_ADAPTER.toArray())) {
            ViewSetup vsRow = new ViewSetup(getActivity(), R.layout.e_checkout_advance_row);
            vsRow.textView(R.id.text).setText(p.name);
            vsRow.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When showAouthDialog returns true, the tap stops without opening the next
                    // screen.
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }
                    ArgAttachCard arg = new ArgAttachCard(p, getArgAccept());
                    Mold.addContent(getActivity(), CheckoutAttachCardFragment.newInstance(arg));
                }
            });
            llAdvance.addView(vsRow.view);
        }
    }

    /**
     * Created with the fragment, so it already exists when onActivityCreated hands it to the job
     * helper.
     */
    private final JobMate jobMate = new JobMate();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends listening to the job started in onActivityCreated once the fragment is destroyed,
        // so a stop in between does not drop the list.
        jobMate.stopListening();
    }
}
