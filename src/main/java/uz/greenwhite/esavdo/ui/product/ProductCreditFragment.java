/*
 * Lists the credit plans for a product at a requested quantity and lets the user add the product
 * to the cart under one plan. onActivityCreated computes price times count and requests plans for
 * the product's vendor and that sum. showCreditList then renders one row per plan with its
 * per-period payment, plus one advance-payment figure. Tapping an enabled row calls addToCart,
 * which needs authorization and posts the cart entry. On success, reloadCard refreshes the stored
 * cart, shows the server message and closes this screen. All requests share jobMate.
 */
package uz.greenwhite.esavdo.ui.product;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.esavdo.common.ArgCredit;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ProductCreditFragment extends MyMoldContentFragment {
    /**
     * Runs every request of this fragment: the plan query, the cart post and the cart reload.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Root view holder, set in onCreateView; later methods find the plan list and the
     * advance-payment text through it.
     */
    private ViewSetup vsRoot;

    public static ProductCreditFragment newInstance(ArgCredit data) {
        return Mold.parcelableArgumentNewInstance(ProductCreditFragment.class, data);
    }

    private ArgCredit getArgCredit() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_product_credit);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle(getActivity(), R.string.select_credit_list);

        ArgCredit argCredit = getArgCredit();
        // Exact total for the plan check: price and count are decimal strings, e.g. "100000" times
        // "2" gives 200000, which canUse compares against each plan. A non-numeric string throws
        // NumberFormatException here.
        final BigDecimal totalCreditAmount = new BigDecimal(argCredit.product.price)
                .multiply(new BigDecimal(argCredit.count));





        // The sum is sent with toPlainString, so a large BigDecimal is never written in exponent
        // form.
        final String creditforumla = "getList.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=12&id=" + Uri.encode(argCredit.product.vendorid)
                + "&summa=" + totalCreditAmount.toPlainString();





        // Parse or render errors inside onDone are caught and shown as an alert, the same way as a
        // failed request.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(creditforumla, "credit_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {

                        try {
                            showCreditList(result, totalCreditAmount);
                        } catch (Exception e) {
                            UI.appMsgAlert(getActivity(), e.getMessage());
                        }
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the cart count each time the fragment becomes visible.
        UIHelper.reloadCardCount();
    }

    private void showCreditList(String result, final BigDecimal totalCreditAmount) throws Exception {
        ArgCredit argCredit = getArgCredit();

        MyArray<Credit> credits = JsonInput.parse(result, Credit.JSON_ADAPTER.toArray());
        ViewGroup llCreditList = vsRoot.viewGroup(R.id.ll_credit_list);
        // Clears earlier rows so a repeat call does not duplicate the list.
        llCreditList.removeAllViews();

        int advancePayment = 0;
        for (final Credit c : credits) {
            // Plan total with margin, truncated to int. For count 2, price 100000 and margin 20: 2
            // × 100000 × 1.2 = 240000. With prepayment 10 the advance is 24000, and with
            // periodcount 12 each payment is (240000 − 24000) / 12 = 18000.
            int total = (int) (Double.parseDouble(argCredit.count) * Double.parseDouble(argCredit.product.price) * (1 + Double.parseDouble(c.marginpercent) / 100));
            int advamce = (int) (total * Double.parseDouble(c.prepaymentpercent) / 100);
            // Only the first non-zero advance is kept; it is the single figure shown in the
            // advance-payment text after the loop.
            if (advancePayment == 0)
                advancePayment = advamce;

            String row = getString(R.string.credit_row, c.periodcount,
                    Api.simpleCreditFormat((int) ((total - advamce) / Double.parseDouble(c.periodcount))));
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_credit_row);
            vs.textView(R.id.text).setText(row);
            llCreditList.addView(vs.view);

            boolean canCredit = c.canUse(totalCreditAmount);
            // A plan that canUse rejects for this total is drawn disabled and gets no click
            // listener, so it cannot be added.
            vs.view.setEnabled(canCredit);
            if (canCredit) {
                vs.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        addToCart(c);
                    }
                });
            }
        }
        vsRoot.textView(R.id.tv_advance_payment).setText(getString(R.string.advance_payment, Api.simpleCreditFormat(advancePayment)));
    }

    private void addToCart(final Credit credit) {

        // Without authorization no request is sent. The dialog's positive button opens the login
        // screen and the negative one does nothing.
        if (!Gateway.instance.isAuthorization()) {
            UI.dialog().title("").message("Вам необходимо авторизоватся")
                .negative("Позже", Util.NOOP)
                .positive("Авторизоватся", new Command() {
                    @Override
                    public void apply() {
                        NOLoginFragment.open(getActivity());
                    }
                })
                .show(getActivity());
            return;
        }

        final ArgCredit arg = getArgCredit();

        // Form fields for userSetJSON.jsp: action 5, the product id, the chosen plan's id as
        // attribute and the requested count.
        Map<String, String> bodyMap = new HashMap<>();

        bodyMap.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        bodyMap.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");

        bodyMap.put("action", "5");
        bodyMap.put("product_id", arg.product.id);
        bodyMap.put("cart_type", "3");        // credit cart type
        bodyMap.put("attribute", credit.id);
        bodyMap.put("count", arg.count);

        // Logged before the request with the plan name. A second event, with the product name,
        // price and count, is logged only on success.
        ESavdoApp.logEvent(String.format("Goods-\"%s\" Add to card", credit.name));

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userSetJSON.jsp", bodyMap))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            // Status "0" means success; any other status shows the server's msg as
                            // an error. A missing field or malformed JSON lands in the outer
                            // catch.
                            if ("0".equals(status)) {
                                // An analytics failure is only printed, so it cannot stop the cart
                                // reload that follows.
                                try {
                                    final Map<String, String> myLogMap = new HashMap<>();

                                    myLogMap.put("Price", arg.product.price);
                                    myLogMap.put("Count", arg.count);

                                    ESavdoApp.logEvent(
                                            String.format("Goods-\"%s\" Add to card", arg.product.name), myLogMap);
                                } catch (Exception e) {
                                    //noinspection CallToPrintStackTrace
                                    e.printStackTrace();
                                }

                                String msg = json.getString("msg");
                                reloadCard(msg);

                            } else {
                                String msg = json.getString("msg");
                                UI.alertError(getActivity(), msg);
                            }

                        } catch (final Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }

                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    /**
     * Returns silently if the session is no longer authorized; successText is the server msg from
     * the cart post.
     */
    private void reloadCard(final String successText) {
        if (!Gateway.instance.isAuthorization())
            return;

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    public void onDone(String result) {
                        // Stores the raw card list response in the local database, then refreshes
                        // the cart count, confirms with successText and pops this fragment off the
                        // content stack.
                        Gateway.instance.getDatabase().value.card.set(result);
                        UIHelper.reloadCardCount();

                        UI.appMsgConfirm(getActivity(), successText);

                        Mold.popContent(getActivity());
                    }
                })
                .fail(new Promise.OnFail() {
                    public void onFail(Throwable e) {
                        UI.appMsgAlert(getActivity(), e.getMessage());
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }


}
