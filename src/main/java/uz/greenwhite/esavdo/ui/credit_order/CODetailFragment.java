/*
 * Shows one credit order: a summary of its fields, the delivery address it ships to, and one row
 * per installment payment. onActivityCreated starts a request for the installment list whether or
 * not the user is logged in. Only for an authorized user does it then request the address list and
 * build the summary text. Results arrive in Promise callbacks that parse JSON and hand the arrays
 * to showResult and result, which fill views of the root layout held in vsRoot. Both requests
 * share jobMate, which stops listening in onStop.
 */
package uz.greenwhite.esavdo.ui.credit_order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.COPayment;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.credit_order.argument.ArgCreditOrderDetail;
import uz.greenwhite.esavdo.ui.credit_order.pay.COPaymentMethodFragment;
import uz.greenwhite.esavdo.ui.credit_order.pay.argument.ArgCOPaymentMethod;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CODetailFragment extends MyMoldContentFragment {

    public static CODetailFragment newInstance(ArgCreditOrderDetail arg) {
        return Mold.parcelableArgumentNewInstance(CODetailFragment.class, arg);
    }

    /**
     * Reads back the ArgCreditOrderDetail stored by newInstance; every use in this class takes the
     * credit order from it.
     */
    public ArgCreditOrderDetail getArgCreditOrderDetail() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Shared by both requests so that onStop can stop listening to all of them at once.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_credit_order_detail);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle(getActivity(), R.string.app_name);

        ArgCreditOrderDetail argCreditOrderDetail = getArgCreditOrderDetail();


        // The installment request runs before the authorization check, so its rows appear even
        // when the method returns early below.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=24&creditItemId=" + argCreditOrderDetail.creditOrder.credititemid, "credit_order_detail"),
                R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override public void onDone(String result) {

                // Parsing and row building sit inside one try, so malformed JSON or a non-numeric
                // amount in showResult ends in an error alert rather than an exception thrown from
                // the callback.
                try {
                    MyArray<COPayment> array = JsonInput.parse(result, COPayment.JSON_ADAPTER.toArray());
                    showResult(array);
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override public void onFail(Throwable reason) {
                UI.appMsgAlert(getActivity(), reason.getMessage());
            }
        });

        Gateway.instance.getUser();
        // For an unauthorized user, the auth dialog is shown and the method returns, so neither
        // the address request nor the summary text below is set up.
        if(!Gateway.instance.isAuthorization()){
            showAuthDialog();
            return;
        }

        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?action=8", "address_list"),
                R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override public void onDone(String result) {

                try {
                    MyArray<Address> array = JsonInput.parse(result, Address.JSON_ADAPTER.toArray());
                    result(array);
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override public void onFail(Throwable reason) {
                UI.appMsgAlert(getActivity(), reason.getMessage());
            }
        });

        // Builds bold labels, each followed by a line break and the order value; money values pass
        // through Api.simpleMoneyFormat and get the сум suffix.
        CharSequence t = UI.html()
                .b().v("Имя")
                .b().br().v(argCreditOrderDetail.creditOrder.customername).br().br()
                .b().v("Дата")
                .b().br().v(argCreditOrderDetail.creditOrder.ordercurtime).br().br()
                .b().v("Товар")
                .b().br().v(argCreditOrderDetail.creditOrder.productname).br().br()
                .b().v("Цена")
                .b().br().v(Api.simpleMoneyFormat(argCreditOrderDetail.creditOrder.totalproductcost)).v(" сум").br().br()
                .b().v("Количество")
                .b().br().v(argCreditOrderDetail.creditOrder.quantity).br().br()
                .b().v("Период оплаты")
                .b().br().v(argCreditOrderDetail.creditOrder.periodcount).br().br()
                .b().v("Оплата в месяц")
                .b().br().v(Api.simpleMoneyFormat(argCreditOrderDetail.creditOrder.montlypayment)).v(" сум").br().br()
                .b().v("Аванс")
                .b().br().v(Api.simpleMoneyFormat(getArgCreditOrderDetail().creditOrder.prepayment)).v(" сум").br().br()
                .b().v("Итого")
                .b().br().v(Api.simpleMoneyFormat(argCreditOrderDetail.creditOrder.totalproductcostwithservice)).v(" сум").br()
                .html();

        vsRoot.textView(R.id.text).setText(t);

    }

    /**
     * Looks up the order's shippingaddressid among the user's addresses through
     * Address.KEY_ADAPTER; with no match, including an empty list, the address view is hidden and
     * nothing is written to it.
     */
    private void result(MyArray<Address> array) {
        Address address = array.find(getArgCreditOrderDetail().creditOrder.shippingaddressid, Address.KEY_ADAPTER);
        if (address == null) {
            vsRoot.id(R.id.address).setVisibility(View.GONE);
            return;
        }

        CharSequence t = UI.html()
                .b().v("Куда доставить").b().br()
                .v(address.lastName).v(" ").v(address.firstName).br()
                .v("E-mail: ").v(address.email).br()
                .v("Телефон: ").v(address.phone).br()
                .v(address.address1).br().v(address.address2).br()
                .html();

        vsRoot.textView(R.id.address).setText(t);
    }

    private void showResult(MyArray<COPayment> array) {
        // arg is final so that the click listeners created in the loop can capture it.
        final ArgCreditOrderDetail arg = getArgCreditOrderDetail();
        // Cleared first so that filling the list again replaces the rows instead of appending
        // duplicates.
        LinearLayout linearLayout = vsRoot.id(R.id.ll_credit_order_payment);
        linearLayout.removeAllViews();

        for (final COPayment payment : array) {
            ViewSetup vsRow;
            // The unpaid remainder is paymentsum minus sum: paymentsum 500000 with sum 200000
            // leaves 300000 due and produces a pay button, while equal values leave 0 and a
            // read-only paid row.
            BigDecimal due = new BigDecimal(payment.paymentsum).subtract(new BigDecimal(payment.sum));
            // compareTo is used rather than equals, so 100.00 and 100 still count as fully paid
            // despite their different scales.
            if (due.compareTo(BigDecimal.ZERO) == 0) {
                vsRow = new ViewSetup(getActivity(), R.layout.z_text_row);

                String period = payment.paymentperiod;
                String sum = Api.simpleMoneyFormat(payment.sum);

                CharSequence t = Html.fromHtml("<b>Платеж за " + period + " месяц</b>"
                        + "<br/>" + sum + " сум оплачено"
                );
                vsRow.textView(R.id.text).setText(t);

            } else {
                vsRow = new ViewSetup(getActivity(), R.layout.z_button_row);

                String period = payment.paymentperiod;
                String sum = Api.simpleMoneyFormat(due);

                CharSequence t = Html.fromHtml("Оплатить за " + period + " месяц " + sum + " сум");
                vsRow.button(R.id.btn_row).setText(t);
                vsRow.id(R.id.btn_row).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        // A true result from UIApi.showAouthDialog ends the click here; otherwise
                        // the credit order and this installment are passed to
                        // COPaymentMethodFragment.
                        if (UIApi.showAouthDialog(getActivity())) {
                            return;
                        }

                        ArgCOPaymentMethod argPaymentMethod = new ArgCOPaymentMethod(arg.creditOrder, payment);
                        Mold.addContent(getActivity(), COPaymentMethodFragment.newInstance(argPaymentMethod));

                    }
                });
            }
            linearLayout.addView(vsRow.view);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops listening on jobMate whenever the fragment stops, pairing with the requests
        // started in onActivityCreated.
        jobMate.stopListening();
    }
}
