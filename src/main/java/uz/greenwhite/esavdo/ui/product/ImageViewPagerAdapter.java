/*
 * Supplies a ViewPager with one zoomable PhotoView page per photo URL, loaded through Picasso.
 * Each page's view is also its key object, so instantiateItem, isViewFromObject and destroyItem
 * all work on that same view instance.
 */
package uz.greenwhite.esavdo.ui.product;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.lib.collection.MyArray;

public class ImageViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final MyArray<String> photoUrls;

    public ImageViewPagerAdapter(Context context, MyArray<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    public int getCount() {
        return photoUrls.size();
    }

    public Object instantiateItem(ViewGroup parent, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setPadding(0, 0, 0, 0);

        // The launcher icon shows until Picasso finishes loading, and the page count follows
        // photoUrls.size().
        Picasso.get().load(photoUrls.get(position)).placeholder(R.drawable.ic_launcher).into(photoView);
        parent.addView(photoView, 0);


        return photoView;
    }

    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((ImageView) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
