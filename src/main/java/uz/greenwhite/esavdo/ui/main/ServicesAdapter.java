/*
 * Adapter that fills a list row from a Tuple3. It finds the row's image and title views once with
 * makeHolder and then binds them with populate, using the e_services_row layout.
 */
package uz.greenwhite.esavdo.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.lib.Tuple3;
import uz.greenwhite.lib.collection.MyAdapter;
import uz.greenwhite.lib.view_setup.UI;

public class ServicesAdapter extends MyAdapter<Tuple3, ServicesAdapter.ViewHolder> {

    public ServicesAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder makeHolder(View rowView) {
        final ViewHolder holder = new ViewHolder();
        holder.image = UI.id(rowView, R.id.image);
        holder.text = UI.id(rowView, R.id.title);
        return holder;
    }

    @Override
    public void populate(ViewHolder holder, Tuple3 data) {
        // The tuple's first slot must be a drawable resource id and the third a String, or these
        // casts throw. The second slot is never read here.
        holder.image.setImageResource((Integer) data.first);
        holder.text.setText((String) data.third);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.e_services_row;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}
