package uz.greenwhite.esavdo.ui.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.esavdo.common.ArgProduct;
import uz.greenwhite.esavdo.common.ArgProductInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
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
public class ProductListFragment extends MyMoldContentListFragment<Product, ProductListFragment.ViewHolder> {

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
        cList.setDivider(null);
        setEmptyText(R.string.list_is_empty);

        String url = String.format(Const.CATEGORY_PRODUCT, arg.id);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(url, "product_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String str) {
                        MyArray<Product> list = JsonInput.parse(str, Product.JSON_ADAPTER.toArray());
                        setListItems(list);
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
        UIHelper.reloadCardCount();
    }

    @Override
    protected void onListItemClick(Product data) {
        ArgProduct arg = getArgProduct();
        ArgProductInfo argInfo = new ArgProductInfo(data.id, arg.payAfterShipping, getListItems(), arg.title);
        Mold.addContent(getActivity(), ProductInfoFragment.newInstance(argInfo));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    protected ViewHolder adapterMakeHolder(View view) {
        ViewHolder h = new ViewHolder();
        h.image = (ImageView) UI.id(view, R.id.image);
        h.name = (TextView) UI.id(view, R.id.name);
        h.price = (TextView) UI.id(view, R.id.price);
        h.canCredit = UI.id(view, R.id.tv_can_take_credit);
        h.categoryName = (TextView) UI.id(view, R.id.tv_categoryname);
        return h;
    }

    @Override
    protected void adapterPopulate(ViewHolder h, Product product) {
        // All rows belong to the one category named in the title, so no category headers.
        h.categoryName.setVisibility(View.GONE);
        h.name.setText(product.name);
        BigDecimal stock = new BigDecimal(product.stockquantity);
        BigDecimal minstock = new BigDecimal(product.minstockquantity);
        stock = stock.subtract(minstock);
        if (stock.compareTo(BigDecimal.ZERO) > 0) {
            String price = Api.calculatePrice(product.price, product.tax, product.vendortax);
            h.price.setText(getString(R.string.product_list_price, Api.moneyFormat(price)));
        } else {
            h.price.setText(getString(R.string.product_sample));
        }

        h.canCredit.setVisibility(View.GONE);
        if (Integer.parseInt(product.minstockquantity) < Integer.parseInt(product.stockquantity)) {
            if ("1".equals(product.creditcart)) {
                h.canCredit.setVisibility(View.VISIBLE);
            }
        }

        String picId = "0000000" + product.pic_id;
        picId = picId.substring(picId.length() - 7, picId.length());
        String url = String.format("http://shop.example/content/images/thumbs/%s_%s.%s", picId,
                product.seofilename, product.mimetype.split("/")[1]);
        Picasso.get().load(url).placeholder(R.drawable.ic_launcher).into(h.image);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.e_product_row;
    }

    static class ViewHolder {

        TextView name;
        TextView price;
        ImageView image;
        View canCredit;
        TextView categoryName;
    }

}
