/*
 * Product search screen. The keyboard's search action sends the keyword to the server (action 27,
 * page 1, up to 100 results). The reply is sorted by category name, then product name, and each
 * row that starts a new category is marked. The results are stored as fragment data and listed.
 * Rows show a category heading only on those marked rows, and the static makeHolder/populate pair
 * does the row binding. Tapping a row opens product info with the whole current list, and the soft
 * keyboard opens shortly after resume.
 */
package uz.greenwhite.esavdo.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.esavdo.common.ArgProductInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.esavdo.ui.product.ProductInfoFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.CharSequenceUtil;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SearchProductFragment extends MyMoldContentListFragment<Product, SearchProductFragment.ViewHolder> {

    private final JobMate jobMate = new JobMate();

    public SearchProductFragment() {
        super();
    }

    public static SearchProductFragment newInstance() {
        return new SearchProductFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeader(R.layout.e_search_product).editText(R.id.search).
                setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search action runs a query, but true is returned for every
                        // action, so the editor never falls back to default handling. An encoding
                        // failure becomes an error alert.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            try {
                                search(v.getText().toString());
                            } catch (Exception e) {
                                UI.alertError(getActivity(), e);
                            }
                        }
                        return true;
                    }
                });
        cList.setDivider(null);
        // Starts from an empty product list unless search data is already kept; search() later
        // replaces it through setFragmentData.
        SearchData sd = manageFragmentData(new SearchData(MyArray.<Product>emptyArray()));
        setListItems(sd.products);
        setEmptyText(R.string.list_is_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        final ViewSetup vs = new ViewSetup(getHeader());
        // Focus is set at once, but the keyboard is requested 200 ms later.
        vs.editText(R.id.search).requestFocus();
        vs.editText(R.id.search).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) vs.editText(R.id.search).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(vs.editText(R.id.search), 0);
            }
        }, 200);
    }

    /**
     * Logs the keyword twice: once with a Value parameter, where any failure is only printed, and
     * once as a bare event. It then runs the request behind a please-wait dialog.
     * UnsupportedEncodingException comes from URLEncoder and is turned into an alert by the editor
     * listener.
     */
    public void search(String keyword) throws UnsupportedEncodingException {
        {   // Log
            try {
                Map<String, String> params = new HashMap<>();
                params.put("Value", keyword);
                ESavdoApp.logEvent("Goods-Search", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ESavdoApp.logEvent("Goods-Search");
        }
        // Encoded as UTF-8 form data, so "red shoe" becomes "red+shoe" and non-Latin letters
        // become percent escapes.
        String word = URLEncoder.encode(keyword, "UTF-8");
        // The other filters are fixed: a price range of 0 to 1000000000, no manufacturer,
        // attribute or vendor, and page 1 with 100 items per page.
        String url = "getList.jsp?login=YOUR_LOGIN&pass=YOUR_PASSWORD&action=27&id=0&minSum=0&maxSum=1000000000&rate=0&search=%s&manaf=&atr=&page=1&pageLen=100&vendor=";
        url = String.format(url, word);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(url, "search"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String str) {
                        MyArray<Product> list = JsonInput.parse(str, Product.JSON_ADAPTER.toArray());
                        // The case-insensitive sort groups products of one category next to each
                        // other, which the first-flag pass below relies on.
                        list = list.sort(new Comparator<Product>() {
                            @Override
                            public int compare(Product p1, Product p2) {
                                int num = CharSequenceUtil.compareToIgnoreCase(p1.categoryname, p2.categoryname);
                                if (num == 0) {
                                    num = CharSequenceUtil.compareToIgnoreCase(p1.name, p2.name);
                                }
                                return num;
                            }
                        });
                        // Used as a pass that keeps every item but sets first on each product
                        // whose categoryid differs from the one before it. For category ids A, A,
                        // B the flags become true, false, true. The Product objects themselves are
                        // changed.
                        list = list.filter(new MyPredicate<Product>() {
                            String lastCategoryId = "";

                            @Override
                            public boolean apply(Product t) {
                                if (!lastCategoryId.equals(t.categoryid)) {
                                    t.first = true;
                                    lastCategoryId = t.categoryid;
                                } else {
                                    t.first = false;
                                }
                                return true;
                            }
                        });
                        // Stored before display so the results are what onActivityCreated gets
                        // back from manageFragmentData.
                        setFragmentData(new SearchData(list));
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
    protected void onListItemClick(Product data) {
        // Product info receives the whole current result list along with the tapped product's id.
        ArgProductInfo arg = new ArgProductInfo(data.id, false, getListItems(), "");
        Mold.addContent(getActivity(), ProductInfoFragment.newInstance(arg));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    @Override
    protected ViewHolder adapterMakeHolder(View view) {
        return makeHolder(view);
    }

    /** Also serves ProductListFragment, whose rows use the same layout. */
    public static ViewHolder makeHolder(View view) {
        // Looks up each row view once; the adapter reuses the holder while binding.
        ViewHolder h = new ViewHolder();
        h.image = UI.id(view, R.id.image);
        h.name = UI.id(view, R.id.name);
        h.price = UI.id(view, R.id.price);
        h.canCredit = UI.id(view, R.id.tv_can_take_credit);
        h.categoryName = UI.id(view, R.id.tv_categoryname);
        return h;
    }

    @Override
    protected void adapterPopulate(ViewHolder h, Product product) {
        populate(this, h, product);
    }

    /** Also serves ProductListFragment, whose products never start a category (first is false). */
    public static void populate(Fragment f, ViewHolder h, Product product) {
        // Only rows marked first show the category heading; all other rows hide it with GONE.
        if (product.first) {
            h.categoryName.setVisibility(View.VISIBLE);
            h.categoryName.setText(product.categoryname);
        } else {
            h.categoryName.setVisibility(View.GONE);
        }
        h.name.setText(product.name);
        // Available stock is stockquantity minus minstockquantity. Only a positive result shows
        // the computed price; zero or less shows the sample text. For example, stock "10" with
        // minimum "10" gives 0, so the sample text appears. A non-numeric quantity throws
        // NumberFormatException.
        BigDecimal stock = new BigDecimal(product.stockquantity);
        BigDecimal minstock = new BigDecimal(product.minstockquantity);
        stock = stock.subtract(minstock);
        if (stock.compareTo(BigDecimal.ZERO) > 0) {
            String price = Api.calculatePrice(product.price, product.tax, product.vendortax);
            h.price.setText(f.getString(R.string.product_list_price, Api.moneyFormat(price)));
        } else {
            h.price.setText(f.getString(R.string.product_sample));
        }

        // Reset to GONE first because rows are reused. The badge shows only when minimum stock is
        // below stock and creditcart is "1". parseInt needs whole-number strings here, unlike the
        // BigDecimal check above.
        h.canCredit.setVisibility(View.GONE);
        if (Integer.parseInt(product.minstockquantity) < Integer.parseInt(product.stockquantity)) {
            if ("1".equals(product.creditcart)) {
                h.canCredit.setVisibility(View.VISIBLE);
            }
        }

        // Left-pads pic_id to seven characters: "123" becomes "0000000123", and its last seven
        // characters are "0000123". A longer id keeps only its last seven characters.
        String picId = "0000000" + product.pic_id;
        picId = picId.substring(picId.length() - 7, picId.length());
        // The file extension is the part of mimetype after "/", so "image/jpeg" gives "jpeg". A
        // mimetype without "/" throws ArrayIndexOutOfBoundsException.
        String url = String.format("http://shop.example/content/images/thumbs/%s_%s.%s", picId,
                product.seofilename, product.mimetype.split("/")[1]);
        // The launcher icon is shown until the thumbnail loads.
        Picasso.get().load(url).placeholder(R.drawable.ic_launcher).into(h.image);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.e_product_row;
    }

    /**
     * Fields are package-private and filled only by makeHolder.
     */
    public static class ViewHolder {

        TextView name;
        TextView price;
        ImageView image;
        View canCredit;
        TextView categoryName;
    }

}
