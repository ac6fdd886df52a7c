/*
 * Fetches one category's products by formatting the category id into Const.CATEGORY_PRODUCT, then
 * hands the parsed list to the list base class with setListItems. Rows are drawn by
 * SearchProductFragment's holder and populate code with the e_product_row layout, so both screens
 * show products the same way. A row tap passes the whole loaded list, not just the tapped product,
 * on to ProductInfoFragment.
 */
package uz.greenwhite.esavdo.ui.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.esavdo.common.ArgProduct;
import uz.greenwhite.esavdo.common.ArgProductInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.esavdo.ui.main.SearchProductFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;

/**
 * The products of one leaf category, titled with the category name. A row opens the product's
 * details with this list and the category name.
 */
public class ProductListFragment extends MyMoldContentListFragment<Product, SearchProductFragment.ViewHolder> {

    /**
     * Runs the product request, and onStop stops it listening.
     */
    private final JobMate jobMate = new JobMate();

    public static ProductListFragment newInstance(ArgProduct arg) {
        return Mold.parcelableArgumentNewInstance(ProductListFragment.class, arg);
    }

    public ArgProduct getArgProduct() {
        return Mold.parcelableArgument(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgProduct arg = getArgProduct();
        Mold.setTitle(getActivity(), arg.title);
        // setDivider(null) removes the list's built-in divider lines.
        cList.setDivider(null);
        setEmptyText(R.string.list_is_empty);

        // The category id from the argument fills the placeholder in the URL format.
        String url = String.format(Const.CATEGORY_PRODUCT, arg.id);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(url, "product_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String str) {
                        // The body is parsed as a JSON array of products, and an empty array gives
                        // an empty list, for which list_is_empty was set above.
                        MyArray<Product> list = JsonInput.parse(str, Product.JSON_ADAPTER.toArray());
                        setListItems(list);
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                // Only the throwable's message text is shown.
                UI.appMsgAlert(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from product details calls it again.
        UIHelper.reloadCardCount();
    }

    @Override
    protected void onListItemClick(Product data) {
        ArgProduct arg = getArgProduct();
        // Carries the tapped product id, the argument's payAfterShipping flag, the currently
        // loaded list and the category title, so the detail screen receives the same list this
        // screen shows.
        ArgProductInfo argInfo = new ArgProductInfo(data.id, arg.payAfterShipping, getListItems(), arg.title);
        Mold.addContent(getActivity(), ProductInfoFragment.newInstance(argInfo));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    protected SearchProductFragment.ViewHolder adapterMakeHolder(View view) {
        return SearchProductFragment.makeHolder(view);
    }

    @Override
    protected void adapterPopulate(SearchProductFragment.ViewHolder h, Product product) {
        SearchProductFragment.populate(this, h, product);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.e_product_row;
    }
}
