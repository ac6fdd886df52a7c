/*
 * Shows a product's photos in a swipeable pager, starting at a chosen photo. open pushes this
 * fragment with a parcelable ArgProductImage, and onCreateView inflates the layout.
 * onActivityCreated reads the argument, builds an ImageViewPagerAdapter over its photoUrls and
 * moves to currentItem.
 */
package uz.greenwhite.esavdo.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.common.ArgProductImage;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ProductImageFragment extends MoldContentFragment {

    private ViewSetup vsRoot;


    public static void open(Context context, ArgProductImage data) {
        Mold.openContent(context, ProductImageFragment.class, Mold.parcelableArgument(data));
    }

    public ArgProductImage getArgProductImage() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_product_image);

        return vsRoot.view;
    }





    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArgProductImage data = getArgProductImage();
        final ViewPager viewPager = vsRoot.id(R.id.view_pager);
        viewPager.setAdapter(new ImageViewPagerAdapter(getActivity(), data.photoUrls));
        // setCurrentItem runs after setAdapter because the pager needs a page count before it can
        // move to currentItem. ViewPager clamps an index past the end of the list to the last
        // page.
        viewPager.setCurrentItem(data.currentItem);


    }


}
