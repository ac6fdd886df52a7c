/*
 * List adapter that shows each Goods as its name and an image that Picasso loads from goods.image.
 */
package uz.greenwhite.esavdo.ui.main;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.bean.Goods;
import uz.greenwhite.lib.collection.MyAdapter;
import uz.greenwhite.lib.view_setup.UI;

public class GoodsAdapter extends MyAdapter<Goods, GoodsAdapter.ViewHolder> {

    private final int resize;

    public GoodsAdapter(Context context) {
        super(context);
        // One third of the default display width, in pixels, computed once when the adapter is
        // built.
        resize = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3;
    }

    @Override
    public ViewHolder makeHolder(View view) {
        final ViewHolder holder = new ViewHolder();
        holder.image = UI.id(view, R.id.image);
        holder.text = UI.id(view, R.id.title);
        return holder;
    }

    @Override
    public void populate(ViewHolder holder, Goods goods) {
        holder.text.setText(goods.name);
        // The launcher icon stays in place until Picasso has loaded the image.
        Picasso.get().load(goods.image).placeholder(R.drawable.ic_launcher).into(holder.image);
    }


    @Override
    public int getLayoutResource() {
        // Rows use e_goods_row, which must contain the image and title views that makeHolder looks
        // up.
        return R.layout.e_goods_row;
    }

    class ViewHolder {
        TextView text;
        ImageView image;
    }
}
