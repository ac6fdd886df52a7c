/*
 * Shows one level of a goods category tree as a grid. The argument holds the full goods list and a
 * parent id, and onStart fills the adapter created in onActivityCreated with the goods whose
 * parentcategoryid equals that id. Tapping a goods whose children is "0" opens its product list;
 * any other tap opens another CategoryFragment over the same full list.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.bean.Goods;
import uz.greenwhite.esavdo.common.ArgGoods;
import uz.greenwhite.esavdo.common.ArgProduct;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.product.ProductListFragment;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CategoryFragment extends MyMoldContentFragment {

    public static CategoryFragment newInstance(ArgGoods arg) {
        return Mold.parcelableArgumentNewInstance(CategoryFragment.class, arg);
    }

    public ArgGoods getArgGoods() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Both are set in onCreateView and onActivityCreated, which run before onStart reads adapter.
     */
    private ViewSetup vsRoot;
    private GoodsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_goods);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArgGoods arg = getArgGoods();
        Mold.setTitle2(getActivity(), arg.title);
        GridView grid = vsRoot.id(R.id.gallery);

        adapter = new GoodsAdapter(getActivity());
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryFragment.this.onItemClick(adapter.getItem(position));
            }
        });
    }

    public void onItemClick(Goods goods) {
        ESavdoApp.logEvent(String.format("Goods-\"%s\"", goods.name));
        ArgGoods arg = getArgGoods();

        // Only the exact string "0" counts as a leaf; a null or any other value leads one category
        // level further down.
        if ("0".equals(goods.children)) {
            ArgProduct product = new ArgProduct(goods.id, goods.name, arg.payaftershipping);
            Mold.addContent(getActivity(), ProductListFragment.newInstance(product));
        }
        else {
            // Keeps the full goods list and the payaftershipping flag, and passes the tapped
            // goods' name and id on to the next level.
            ArgGoods goodses = new ArgGoods(arg.goodses, goods.name, goods.id, arg.payaftershipping);
            Mold.addContent(getActivity(), CategoryFragment.newInstance(goodses));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the card count on every start, not only on the first.
        UIHelper.reloadCardCount();
        final ArgGoods arg = getArgGoods();
        // Filtering happens in onStart, so the list is rebuilt when this screen starts again after
        // a deeper level; parentId must be non-null or equals throws, and goods with a null
        // parentcategoryid never match.
        adapter.setItems(arg.goodses.filter(new MyPredicate<Goods>() {
            @Override
            public boolean apply(Goods it) {
                return arg.parentId.equals(it.parentcategoryid);
            }
        }));

    }
}
