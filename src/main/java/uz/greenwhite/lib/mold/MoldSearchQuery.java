package uz.greenwhite.lib.mold;

import android.support.v7.widget.SearchView;

/**
 * Search of a content fragment. When the content sets one, MoldActivity adds a search item to the
 * toolbar and sends the query text here.
 */
public abstract class MoldSearchQuery implements SearchView.OnQueryTextListener {
}
