/*
 * List screen of the user's orders: on activity creation it fetches the order list behind a wait
 * dialog, parses the reply into MyOrder items and hands them to the base list class. That class
 * builds rows through adapterMakeHolder and adapterPopulate using the layout from
 * adapterGetLayoutResource. Tapping a row opens the order-detail screen, after the authorization
 * check.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.MyOrder;
import uz.greenwhite.esavdo.common.ArgOrderInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;

public class MyOrderFragment extends MyMoldContentListFragment<MyOrder, MyOrderFragment.ViewHolder> {

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    private final JobMate jobMate = new JobMate();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup
        Mold.setTitle(getActivity(), R.string.my_order);
        setEmptyText(R.string.list_is_empty);
        // data
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance("userInfo.jsp?login=USER_PLACEHOLDER&pass=PASS_PLACEHOLDER&action=14", "my_order"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    public void onDone(String result) {
                        final MyArray<MyOrder> orders = JsonInput.parse(result, MyOrder.JSON_ADAPTER.toArray());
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
        UIHelper.reloadCardCount();
    }

    @Override
    protected void onListItemClick(MyOrder item) {
        // Detail is opened only when no authorization dialog was shown.
        if (UIApi.showAouthDialog(getActivity()))
            return;
        Mold.addContent(getActivity(), MyOrderInfoFragment.newInstance(new ArgOrderInfo(item)));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * Holds the row's single TextView so populating a row does not look it up again.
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
    protected void adapterPopulate(ViewHolder h, MyOrder item) {
        // Four lines: the order number in bold, then status, creation date and total with the
        // currency word, each plain label followed by a bold value.
        final CharSequence text = UI.html()
                .b().v(getString(R.string.order_no)).v(" ").v(item.id).b()
                .br()
                .v(getString(R.string.order_status)).v(" ").b().v(item.getOrderStatus()).b()
                .br()
                .v(getString(R.string.order_date)).v(" ").b().v(item.createdonutc).b()
                .br()
                .v(getString(R.string.order_sum)).v(" ").b().v(Api.moneyFormat(item.ordertotal)).v(" ").v(getString(R.string.sum)).b()
                .html();
        h.text.setText(text);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.z_text_row2;
    }

}
