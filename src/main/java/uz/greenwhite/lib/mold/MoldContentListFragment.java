/*
 * List screen built on the content base. onCreateView inflates a list layout, wires one adapter
 * that forwards layout, holder and population to the abstract methods, and routes item taps to
 * onListItemClick. setListItems, getListItems and setEmptyText work on that adapter and those
 * views, so they need onCreateView to have run. setHeader fills a separate container above the
 * list.
 */
package uz.greenwhite.lib.mold;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import uz.greenwhite.lib.R;
import uz.greenwhite.lib.collection.MyAdapter;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * A content that is a list of items, with an optional header above it and a text shown while it
 * is empty. Subclasses supply the row layout, holder and population through the adapter methods.
 */
public abstract class MoldContentListFragment<E, H> extends MoldContentFragment {

    protected ListView cList;
    private ViewGroup cHeader;
    private TextView cEmpty;
    private View header;
    /**
     * Created with the first view and kept with the fragment, so the items survive a trip through
     * the back stack.
     */
    private MyAdapter<E, H> adapter;

    protected abstract int adapterGetLayoutResource();

    protected abstract H adapterMakeHolder(View view);

    protected abstract void adapterPopulate(H holder, E item);

    protected abstract void onListItemClick(E item);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewSetup vs = new ViewSetup(inflater, container, R.layout.gwslib_mold_content_list);
        cList = vs.id(R.id.gwslib_list);
        cHeader = vs.viewGroup(R.id.gwslib_list_header);
        cEmpty = vs.textView(R.id.gwslib_list_empty);
        // Each new view starts with an empty header container, so the reference to a header of an
        // earlier view is dropped.
        header = null;

        if (adapter == null) {
            adapter = new MyAdapter<E, H>(inflater.getContext()) {
                @Override
                public int getLayoutResource() {
                    return adapterGetLayoutResource();
                }

                @Override
                public H makeHolder(View view) {
                    return adapterMakeHolder(view);
                }

                @Override
                public void populate(H holder, E item) {
                    adapterPopulate(holder, item);
                }
            };
        }
        cList.setAdapter(adapter);
        // The list shows cEmpty in its place while the adapter has no items.
        cList.setEmptyView(cEmpty);
        cList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to cList itself, since the header lives in cHeader, so
                // position indexes the adapter directly.
                onListItemClick(adapter.getItem(position));
            }
        });
        return vs.view;
    }

    public void setListItems(MyArray<E> items) {
        adapter.setItems(items);
    }

    public MyArray<E> getListItems() {
        return adapter.getItems();
    }

    public void setEmptyText(int resId) {
        cEmpty.setText(resId);
    }

    /**
     * Shows the layout above the list, replacing an earlier header, and returns its ViewSetup.
     */
    public ViewSetup setHeader(int layoutResId) {
        // Inflated against cHeader so its layout parameters fit the container, but not attached
        // until the next steps.
        ViewSetup vs = new ViewSetup(LayoutInflater.from(getActivity()), cHeader, layoutResId);
        // Earlier content is removed first, so at most one header is ever in the container.
        cHeader.removeAllViews();
        cHeader.addView(vs.view);
        header = vs.view;
        return vs;
    }

    /**
     * The view set by setHeader, or null.
     */
    public View getHeader() {
        return header;
    }
}
