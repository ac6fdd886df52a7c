/*
 * Shows the root goods categories as a grid. It first renders the list cached in the database and
 * starts a server request for a fresh list without waiting for it. When the request succeeds, the
 * fresh list replaces the cache and is rendered again. Both paths go through result(), which keeps
 * only root categories and sets what a tap does: a category with no children opens its product
 * list, and any other opens a sub-category screen that is given the full, unfiltered list. jobMate
 * stops listening in onStop.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Goods;
import uz.greenwhite.esavdo.common.ArgGoods;
import uz.greenwhite.esavdo.common.ArgProduct;
import uz.greenwhite.esavdo.ui.product.ProductListFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class GoodsFragment extends Fragment {

    private ViewSetup vsRoot;
    /**
     * Runs the list request; its done and fail listeners are detached by stopListening in onStop.
     */
    private final JobMate jobMate = new JobMate();
    private GoodsAdapter adapter;

    public static GoodsFragment newInstance() {
        return new GoodsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_goods);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ESavdoApp.logEvent("Goods-Launched");

        // The logo lives in the host activity's layout, not in this fragment's view, so it is
        // looked up through getActivity().
        getActivity().findViewById(R.id.ll_logo).setVisibility(View.VISIBLE);
        GridView gridView = vsRoot.id(R.id.gallery);
        // The adapter must exist before result() is first called, because both the cached path
        // below and the network callback write into it.
        adapter = new GoodsAdapter(getActivity());
        gridView.setAdapter(adapter);
        vsRoot.id(R.id.ll_search).setVisibility(View.VISIBLE);
        vsRoot.imageView(R.id.search_image).setImageDrawable(UI.changeDrawableColor(getActivity(), R.drawable.ic_search, R.color.search_color));
        vsRoot.id(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mold.addContent(getActivity(), SearchProductFragment.newInstance());
            }
        });

        final String url = "getList.jsp?login=YOUR_LOGIN&pass=YOUR_PASSWORD&action=11";
        // The job is asynchronous, so the cached list further down is shown first without waiting,
        // and a successful reply fills the grid a second time.
        jobMate.execute(ActionJob.newInstance(url, "home"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String str) {
                        MyArray<Goods> list = JsonInput.parse(str, Goods.JSON_ADAPTER.toArray());
                        // Only a non-empty parsed reply overwrites the cache, so an empty reply
                        // keeps the last good JSON for the next launch. The grid is still
                        // refreshed with the empty list.
                        if (list.nonEmpty()) {
                            Gateway.getInstance().getDatabase().value.goodsList.set(str);
                        }
                        result(list);
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e.getMessage());
            }
        });
        // Cached raw JSON from an earlier successful load, parsed with the same adapter as the
        // server reply.
        String str = Gateway.getInstance().getDatabase().value.goodsList.get();
        MyArray<Goods> list = JsonInput.parse(str, Goods.JSON_ADAPTER.toArray());
        result(list);
    }

    /**
     * Filters to root entries and rebinds the click listener on every call. The listener captures
     * the unfiltered goodsList so a sub-category screen can find the children. For example,
     * entries with parent ids "0", "5" and "0" give two tiles.
     */
    private void result(final MyArray<Goods> goodsList) {
        MyArray<Goods> list = goodsList.filter(new MyPredicate<Goods>() {
            @Override
            public boolean apply(Goods t) {
                // The string is compared as "0".equals(...), so a null parentcategoryid is simply
                // excluded rather than throwing.
                return "0".equals(t.parentcategoryid);
            }
        });
        adapter.setItems(list);
        GridView gridView = vsRoot.id(R.id.gallery);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods goods = adapter.getItem(position);
                ESavdoApp.logEvent(String.format("Goods-\"%s\"", goods.name));

                // A children value of "0" means products are shown directly; any other value,
                // including null, opens CategoryFragment. For either screen, payaftershipping
                // becomes true only for "1".
                if ("0".equals(goods.children)) {
                    Mold.addContent(getActivity(), ProductListFragment.newInstance(new ArgProduct(goods.id, goods.name,
                            "1".equals(goods.payaftershipping))));
                } else {
                    ArgGoods arg = new ArgGoods(goodsList, goods.name, goods.id, "1".equals(goods.payaftershipping));
                    Mold.addContent(getActivity(), CategoryFragment.newInstance(arg));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
