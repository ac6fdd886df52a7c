/*
 * Builds each gallery page on demand as a bare ImageView: instantiateItem creates it, starts the
 * Picasso load and attaches it to the pager, destroyItem removes it, and isViewFromObject links
 * the two. The same photoUrls array feeds the page count, the load for each position and the
 * viewer opened on tap.
 */
package uz.greenwhite.esavdo.ui.product;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.common.ArgProductImage;
import uz.greenwhite.lib.collection.MyArray;

/**
 * The product-detail gallery: one page per image location, loaded by Picasso with the launcher
 * icon until the image arrives. Tapping a page opens the full-screen viewer at that picture.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final MyArray<String> photoUrls;

    public ViewPagerAdapter(Context context, MyArray<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    public int getCount() {
        // An empty array gives a pager with no pages.
        return photoUrls.size();
    }

    public Object instantiateItem(ViewGroup parent, final int position) {
        ImageView imageView = new ImageView(context);
        // Padding is zeroed, and FIT_CENTER scales the image to fit inside the page while keeping
        // its aspect ratio.
        imageView.setPadding(0, 0, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Picasso.get().load(photoUrls.get(position)).placeholder(R.drawable.ic_launcher).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductImageFragment.open(context, new ArgProductImage(photoUrls, position));
            }
        });
        // The pager expects instantiateItem to attach the page itself, so the view is added before
        // being returned.
        parent.addView(imageView, 0);

        return imageView;
    }

    public void destroyItem(ViewGroup parent, int position, Object object) {
        // The cast holds because instantiateItem only ever returns ImageViews.
        parent.removeView((ImageView) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity matches.
        return view == object;
    }

}
