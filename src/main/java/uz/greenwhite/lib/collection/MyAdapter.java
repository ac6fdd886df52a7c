/*
 * Subclasses supply the layout, holder creation and population, and getView ties them together.
 * setItems swaps the whole list and tells the attached view to redraw.
 */
package uz.greenwhite.lib.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter over a MyArray: inflates the row layout, builds a holder once per row view (kept
 * in the view's tag) and populates it with the item.
 */
public abstract class MyAdapter<E, H> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts as the shared empty array, so getCount is 0 before setItems is called.
     */
    private MyArray<E> items = MyArray.emptyArray();

    public MyAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutResource();

    public abstract H makeHolder(View view);

    public abstract void populate(H holder, E item);

    public void setItems(MyArray<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public MyArray<E> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable across setItems.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        H holder;
        if (view == null) {
            view = inflater.inflate(getLayoutResource(), parent, false);
            holder = makeHolder(view);
            view.setTag(holder);
        } else {
            // Recycled views were inflated here with the same layout, so their tag already holds a
            // holder of type H.
            holder = (H) view.getTag();
        }
        // Runs for new and recycled rows alike, so populate must set every view it uses or old
        // values stay visible.
        populate(holder, getItem(position));
        return view;
    }
}
