/*
 * Subclasses the support SearchView without changing it; its only constructor passes the context
 * straight through.
 */
package uz.greenwhite.lib.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;

/**
 * The search view MoldActivity puts into the toolbar's search item.
 */
public class MySearchView extends SearchView {

    public MySearchView(Context context) {
        super(context);
    }
}
