/*
 * Shows a fixed list of information pages; tapping one opens a WebFragment whose ArgWeb is built
 * from that entry's string id.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.common.ArgWeb;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.esavdo.ui.web.WebFragment;
import uz.greenwhite.lib.Tuple2;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;

public class AboutFragment extends MyMoldContentListFragment<Tuple2, AboutFragment.ViewHolder> {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Each Tuple2 pairs a string id, passed to ArgWeb on click, with the label shown in the row.
     * The labels are fetched once when the class is loaded, so they stay the same for the life of
     * the process.
     */
    private static final MyArray<Tuple2> ITEMS = MyArray.from(
            new Tuple2("3", Api.getString(R.string.offer)),
            new Tuple2("11", Api.getString(R.string.term_of_payment)),
            new Tuple2("10", Api.getString(R.string.shipping_returns)),
            new Tuple2("12", Api.getString(R.string.questions_and_answers)),
            new Tuple2("1", Api.getString(R.string.about_us))
    );

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListItems(ITEMS);
    }

    @Override
    protected void onListItemClick(Tuple2 item) {
        // The cast relies on first being a String, as it is in every ITEMS entry.
        ArgWeb arg = new ArgWeb((String) item.first);
        Mold.addContent(getActivity(), WebFragment.newInstance(arg));
    }


    @Override
    protected ViewHolder adapterMakeHolder(View view) {
        final ViewHolder holder = new ViewHolder();
        holder.text = UI.id(view, R.id.text);
        return holder;
    }

    @Override
    protected void adapterPopulate(ViewHolder holder, Tuple2 item) {
        // Only the text is set; this is the same z_list_item row that CabinetFragment uses, but
        // the icon is left untouched here.
        holder.text.setText((String) item.second);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.z_list_item;
    }

    static class ViewHolder {
        TextView text;
    }
}
