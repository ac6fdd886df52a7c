/*
 * Loads the credit plans offered for the chosen item and lists one clickable row per plan, showing
 * its period count and monthly amount. onActivityCreated sends the order total (price × count) to
 * the credit_list job. showCreditList parses the reply into Credit beans and builds the rows.
 * Tapping a row passes that credit, together with this screen's argument, to SRUserAcceptFragment,
 * but only once the authorization check passes.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRCredit;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserAccept;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRCreditFragment extends MyMoldContentFragment {

    private ViewSetup vsRoot;
    private final JobMate jobMate = new JobMate();

    public static SRCreditFragment newInstance(ArgSRCredit arg) {
        return Mold.parcelableArgumentNewInstance(SRCreditFragment.class, arg);
    }

    public ArgSRCredit getArgSRCredit() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_credit);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);
        ArgSRCredit arg = getArgSRCredit();
        // BigDecimal keeps the total exact; toPlainString below avoids exponent notation in the
        // query, so 1000000 × 2 is sent as "2000000".
        BigDecimal total = new BigDecimal(arg.userData.price).multiply(new BigDecimal(arg.userData.count));
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("getList.jsp?login=YOUR_LOGIN&pass=YOUR_PASSWORD&action=12&id=35&summa=" + total.toPlainString(), "credit_list"),
                R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String s) {
                try {
                    // Parse and layout errors are caught here and shown only as the exception
                    // message.
                    showCreditList(s);
                } catch (Exception ex) {
                    UI.appMsgAlert(getActivity(), ex.getMessage());
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e.getMessage());
            }
        });
    }

    private void showCreditList(String s) throws Exception {
        ArgSRCredit arg = getArgSRCredit();
        MyArray<Credit> credits = JsonInput.parse(s, Credit.JSON_ADAPTER.toArray());
        ViewGroup llList = vsRoot.viewGroup(R.id.ll_credit_list);
        // Rows are cleared first, so a second reply replaces the list instead of adding to it.
        llList.removeAllViews();
        int firstPrepayment = 0;
        for (final Credit credit : credits) {
            // Markup is applied on top of the total and the result is cut to an int. For example,
            // count 2, price 1000000 and margin 20 give 2 × 1000000 × 1.2 = 2400000.
            int fullSumma = (int) (Double.parseDouble(arg.userData.count) *
                    Double.parseDouble(arg.userData.price) * ((Double.parseDouble(credit.marginpercent) / 100.0) + 1));
            // With 10% prepayment, 2400000 gives 240000; after the loop the advance-payment label
            // shows the first non-zero prepayment found.
            int prepayment = (int) ((double) fullSumma * Double.parseDouble(credit.prepaymentpercent) / 100.0);
            if (firstPrepayment == 0) {
                firstPrepayment = prepayment;
            }
            int toCloseSumma = fullSumma - prepayment;
            // Continuing the example, 2400000 − 240000 = 2160000 spread over 12 periods gives
            // 180000, the amount shown in the row.
            int summa = (int) ((double) toCloseSumma / Double.parseDouble(credit.periodcount));
            String text = getString(R.string.credit_row, credit.periodcount, Api.moneyFormat(summa));
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_credit_row);
            vs.textView(R.id.text).setText(text);
            llList.addView(vs.view);
            vs.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    continueRequest(credit);
                }
            });
        }
        vsRoot.textView(R.id.tv_advance_payment).setText(getString(R.string.advance_payment, Api.moneyFormat(firstPrepayment)));
    }

    private void continueRequest(Credit credit) {
        // Returns when UIApi.showAouthDialog returns true, so the plan is not passed on and the
        // user has to tap the row again.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        ArgSRUserAccept accept = new ArgSRUserAccept(credit, getArgSRCredit());
        Mold.addContent(getActivity(), SRUserAcceptFragment.newInstance(accept));
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops listening on the job's result when the fragment stops; the list is requested only
        // in onActivityCreated.
        jobMate.stopListening();
    }
}
