/*
 * Binds Service entries to grid cells. makeHolder finds the image and title views of each inflated
 * e_services_item_row, and populate sets the service name and loads the picture keyed by
 * service_id, showing the launcher icon until it arrives.
 */
package uz.greenwhite.esavdo.ui.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.lib.collection.MyAdapter;
import uz.greenwhite.lib.view_setup.UI;

public class ServicesItemAdapter extends MyAdapter<Service, ServicesItemAdapter.ViewHolder> {

    public ServicesItemAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the looked-up views so that populate does not have to search the row again.
     */
    class ViewHolder {

        ImageView image;
        TextView text;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.e_services_item_row;
    }

    @Override
    public ViewHolder makeHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.image = UI.id(v, R.id.image);
        holder.text = UI.id(v, R.id.title);

        return holder;
    }

    @Override
    public void populate(ViewHolder holder, Service item) {
        holder.text.setText(item.name);
        // Uses the same image address pattern as the ServicePayFragment header, keyed by
        // service_id rather than id.
        Picasso.get()
                .load(String.format("https://shop.example/service/cabinet/images/services/%s.jpg", item.service_id))
                .placeholder(R.drawable.ic_launcher)
                .into(holder.image);
    }

}
