/*
 * Credit calculator screen: the user enters a unit price and a quantity, request() multiplies them
 * and asks the server for the credit plans for that total, and calculateView() rebuilds the list
 * with one row and monthly payment per plan. Only plans whose canUse accepts the total get a row,
 * and those rows behave as one radio group that writes the chosen plan into credit.
 * continueRequest() then opens the user-data form with that plan and the price and quantity
 * strings saved when the last reply was shown. The shared jobMate runs the request behind a wait
 * dialog, and onStop calls its stopListening.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.math.BigDecimal;
import java.util.ArrayList;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.esavdo.common.widget.MoneyWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserDataFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRUserData;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CalculatorFragment extends MyMoldContentFragment {

    public static CalculatorFragment newInstance() {
        return new CalculatorFragment();
    }

    private ViewSetup vsRoot;
    /**
     * Plan checked in the list; reset to null on every recalculation, so the submit button does
     * nothing until a row is checked again.
     */
    private Credit credit;
    /**
     * Price text (spaces removed) and quantity text read when the last reply was displayed, passed
     * unchanged to the next form.
     */
    private String price;
    private String quant;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_calculator);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup
        Mold.setTitle2(getActivity(), R.string.cabinet_calculator);
        vsRoot.editText(R.id.et_price).addTextChangedListener(new MoneyWatcher());
        // event
        vsRoot.id(R.id.btn_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        vsRoot.id(R.id.btn_submit_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueRequest();
            }
        });
    }

    private final JobMate jobMate = new JobMate();

    private void request() {
        // Spaces are removed because BigDecimal rejects them, e.g. "1 500 000" becomes "1500000".
        final String strPrice = vsRoot.editText(R.id.et_price).getText().toString().replace(" ", "");
        final String strQuant = vsRoot.editText(R.id.et_quant).getText().toString();
        // Both fields must be non-empty before anything is parsed or sent.
        if (TextUtils.isEmpty(strPrice) || TextUtils.isEmpty(strQuant)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        final BigDecimal sprice;
        try {
            // An unparsable price stops here with a message, so no request goes out.
            sprice = new BigDecimal(strPrice);
        } catch (Exception e) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_money_format);
            return;
        }
        final BigDecimal sqty;
        try {
            sqty = new BigDecimal(strQuant);
        } catch (Exception e) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_quantity_format);
            return;
        }
        // Exact product, e.g. 250000 × 3 = 750000; toPlainString keeps it out of exponent form
        // (1E+6 is sent as 1000000).
        final BigDecimal total = sprice.multiply(sqty);
        final String url = "getList.jsp?login=USER_PLACEHOLDER&pass=PASS_PLACEHOLDER&action=12&id=35&summa=" + total.toPlainString();
        UIHelper.jobMateExecuteWidthDialog(this, this.jobMate, ActionJob.newInstance(url, "credit_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    public void onDone(final String result) {
                        try {
                            // Any exception while parsing or building rows, including a
                            // non-numeric plan field, is shown together with the raw reply.
                            calculateView(result, total);
                        } catch (Exception e) {
                            UI.appMsgAlert(getActivity(), e.getMessage() + "\n" + result);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    public void onFail(Throwable error) {
                        UI.appMsgAlert(getActivity(), error.getMessage());
                    }
                });
    }

    private void calculateView(String resultJSON, final BigDecimal total) {
        final String strPrice = vsRoot.editText(R.id.et_price).getText().toString().replace(" ", "");
        final String strQuant = vsRoot.editText(R.id.et_quant).getText().toString();
        this.price = strPrice;
        this.quant = strQuant;
        final MyArray<Credit> creditArray = JsonInput.parse(resultJSON, Credit.JSON_ADAPTER.toArray());
        final ViewGroup viewGroup = vsRoot.viewGroup(R.id.ll_credit_list);
        // Rows from the previous calculation are cleared so repeated presses don't stack lists.
        viewGroup.removeAllViews();
        boolean useSubmitButton = false;
        final ArrayList<CompoundButton> rbs = new ArrayList<CompoundButton>();
        credit = null;
        // Advance shown under the list; it is taken from the first usable plan whose advance is
        // non-zero, and stays 0 if there is none.
        long payment = 0;
        for (final Credit c : creditArray) {
            // Computed in doubles and truncated by the casts, e.g. price 100000, quantity 2,
            // margin 20 gives 200000 × 1.2 = 240000; prepayment 25 gives advance 60000;
            // periodcount 6 gives month (240000 − 60000) / 6 = 30000.
            final long amount = (long) (Double.parseDouble(strPrice) * Double.parseDouble(strQuant) * (1 + Double.parseDouble(c.marginpercent) / 100));
            final long advance = (long) (amount * Double.parseDouble(c.prepaymentpercent) / 100);
            if (payment == 0 && c.canUse(total)) payment = advance;
            final long month = (long) ((amount - advance) / Double.parseDouble(c.periodcount));
            final String text = getString(R.string.credit_row, c.periodcount, Api.moneyFormat(BigDecimal.valueOf(month)));
            final ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_calculator_row);
            vs.textView(R.id.text).setText(text);
            final CompoundButton cp = vs.compoundButton(R.id.rb);
            // The listener is cleared before unchecking so the reset cannot touch credit.
            cp.setOnCheckedChangeListener(null);
            cp.setChecked(false);
            boolean enabled = c.canUse(total);
            cp.setEnabled(enabled);
            // Plans that fail canUse are never added to the view group, so they are hidden rather
            // than shown disabled.
            if (enabled) {
                viewGroup.addView(vs.view);
                rbs.add(cp);
                // Tapping anywhere on the row checks its button.
                vs.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cp.setChecked(true);
                    }
                });
                cp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts as a radio group: checking one button records its plan and unchecks
                        // the rest; those uncheck events arrive with isChecked false and are
                        // ignored.
                        if (isChecked) {
                            credit = c;
                            for (CompoundButton b : rbs) {
                                if (b != buttonView) {
                                    b.setChecked(false);
                                }
                            }
                        }
                    }
                });
                useSubmitButton = true;
            }
        }
        // The submit button and advance text appear only if at least one row was added.
        if (useSubmitButton) {
            vsRoot.id(R.id.btn_submit_request).setVisibility(View.VISIBLE);
            vsRoot.textView(R.id.tv_advance_payment).setText(getString(R.string.advance_payment, Api.moneyFormat(BigDecimal.valueOf(payment))));
        } else {
            vsRoot.id(R.id.btn_submit_request).setVisibility(View.GONE);
            vsRoot.textView(R.id.tv_advance_payment).setText("");
        }
    }

    private void continueRequest() {
        {
            // When the authorization dialog is shown the request goes no further.
            if (UIApi.showAouthDialog(getActivity()))
                return;
        }
        // With no checked plan the press is silently ignored.
        if (credit != null) {
            final ArgSRUserData arg = new ArgSRUserData(credit, price, quant);
            Mold.addContent(getActivity(), SRUserDataFragment.newInstance(arg));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.jobMate.stopListening();
    }

}
