/*
 * Lists the payment methods offered as one step of submitting an application, and passes the
 * chosen method, together with this fragment's ArgSRUserAccept, to the bank card step. The list is
 * requested in onActivityCreated through a job run with a please-wait dialog. showResult parses
 * the JSON response and builds one clickable row per method. The jobMate that receives the result
 * is stopped only in onDestroy.
 */
package uz.greenwhite.esavdo.ui.submit_request;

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
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRBankCard;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserAccept;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRAdvanceMethodFragment extends MyMoldContentFragment {

    public static SRAdvanceMethodFragment newInstance(ArgSRUserAccept argSRUserAccept) {
        // Stores the argument as the fragment's parcelable argument. getArgSRUserAccept reads it
        // back when a method is clicked.
        return Mold.parcelableArgumentNewInstance(SRAdvanceMethodFragment.class, argSRUserAccept);
    }

    public ArgSRUserAccept getArgSRUserAccept() {
        return Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because showResult looks up the list container through it once the
        // response arrives.
        this.vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_advance_method);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);
        // The request starts here, once per onActivityCreated call, rather than in onStart, so the
        // list is not reloaded each time the fragment restarts.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(
                "setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01" +
                        "&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=4",
                "payment_method"
        ), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String data) {
                        // showResult can throw while parsing, and the fail handler would not see
                        // that. Catching it here shows the error in the same alert as a failed
                        // request.
                        try {
                            showResult(data);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.alertError(getActivity(), e);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the card count is refreshed on each start.
        UIHelper.reloadCardCount();
    }

    private void showResult(String data) throws Exception {
        LinearLayout layout = vsRoot.id(R.id.ll_advance_method);
        // Removes rows from any earlier result so a second delivery does not show each method
        // twice.
        layout.removeAllViews();
        // Each method is final so its row's listener sends that method onward.
        for (final PaymentMethod method : JsonInput.parse(data, PaymentMethod.JSON_ADAPTER.toArray())) {
            ViewSetup vsChild = new ViewSetup(getActivity(), R.layout.e_checkout_advance_row);
            {
                vsChild.textView(R.id.text).setText(method.name);
                vsChild.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the auth dialog is shown, the click stops here and no step is
                        // opened.
                        if (UIApi.showAouthDialog(getActivity())) return;
                        // The chosen method is combined with the incoming ArgSRUserAccept, so the
                        // bank card step gets both.
                        ArgSRBankCard argSRBankCard = new ArgSRBankCard(method, getArgSRUserAccept());
                        Mold.addContent(getActivity(), SRBankCardFragment.newInstance(argSRBankCard));
                    }
                });
            }
            layout.addView(vsChild.view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of the pending request's callbacks once the fragment is destroyed; the
        // list loads only once, so a stop in between must not drop it.
        jobMate.stopListening();
    }
}
