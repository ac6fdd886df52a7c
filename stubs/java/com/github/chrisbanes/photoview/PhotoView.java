/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView 2.x, served only by JitPack,
 * which this build does not use). It holds only what the app calls: a plain ImageView built from a
 * Context; the pinch-zoom of the real view is not rebuilt.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Unlike the real PhotoView, there is no AttributeSet constructor, so inflating this view from
     * XML fails.
     */
    public PhotoView(Context context) {
        super(context);
    }
}
