/*
 * Loads the user's credit orders once in onActivityCreated and hands them to the list base class,
 * which shows each through adapterMakeHolder and adapterPopulate. A row tap checks sign-in and
 * then pushes a detail fragment for that order. jobMate runs the load and is stopped in onStop,
 * while onStart only refreshes the cart badge.
 */
package uz.greenwhite.esavdo.ui.credit_order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.CreditOrder;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.esavdo.ui.credit_order.argument.ArgCreditOrderDetail;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;

/**
 * The default content of the installments activity: the user's credit orders. A row opens the
 * order's details with its payment schedule.
 */
public class CreditOrderFragment extends MyMoldContentListFragment<CreditOrder, CreditOrderFragment.ViewHolder> {

    /**
     * Stopped in onStop so the load's callbacks do not reach a stopped fragment.
     */
    private final JobMate jobMate = new JobMate();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup
        Mold.setTitle(getActivity(), R.string.order_in_installment);
        setEmptyText(R.string.list_is_empty);
        // data
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(Const.N_CREDIT_ORDER, "credit_order"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    public void onDone(String result) {
                        // The reply is parsed with no catch block here, unlike the checkout
                        // screens.
                        final MyArray<CreditOrder> orders = JsonInput.parse(result, CreditOrder.JSON_ADAPTER.toArray());
                        // An empty array lets the base class show the list_is_empty text set
                        // above.
                        setListItems(orders);
                    }
                })
                .fail(new Promise.OnFail() {
                    public void onFail(Throwable error) {
                        UI.appMsgAlert(getActivity(), error);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is not reloaded on start; only the cart count badge is refreshed.
        UIHelper.reloadCardCount();
    }

    @Override
    protected void onListItemClick(CreditOrder item) {
        // When the sign-in dialog is shown, the detail screen does not open.
        if (UIApi.showAouthDialog(getActivity()))
            return;
        Mold.addContent(getActivity(), CODetailFragment.newInstance(new ArgCreditOrderDetail(item)));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * Holds the single text view that each row's markup goes into.
     */
    static class ViewHolder {
        TextView text;
    }

    @Override
    protected ViewHolder adapterMakeHolder(View view) {
        final ViewHolder h = new ViewHolder();
        h.text = UI.id(view, R.id.text);
        return h;
    }

    @Override
    protected void adapterPopulate(ViewHolder h, CreditOrder item) {
        // Three lines: the product name in bold, then the status and then the order time, each
        // after its label with the value in bold.
        final CharSequence text = UI.html()
                .b().v(item.productname).b()
                .br()
                .v(getString(R.string.order_status)).v(" ").b().v(item.getOrderStatus()).b()
                .br()
                .v(getString(R.string.order_date)).v(" ").b().v(item.ordercurtime).b()
                .html();
        h.text.setText(text);
    }

    @Override
    protected int adapterGetLayoutResource() {
        // The row layout must contain the R.id.text view that adapterMakeHolder looks up.
        return R.layout.z_text_row2;
    }

}
