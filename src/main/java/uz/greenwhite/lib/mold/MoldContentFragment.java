/*
 * Base of the screens shown by a MoldActivity. At onActivityCreated and onStart it reports itself
 * to the host, which then reads the menu actions, search, drawer icon and tuning fragment set here
 * to build the toolbar. addMenu fills menuActions and asks for a menu rebuild, and onDestroyView
 * empties them so they are added afresh with the next view. fragmentData is a free slot that
 * outlives the view, read and lazily seeded through manageFragmentData.
 */
package uz.greenwhite.lib.mold;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uz.greenwhite.lib.collection.MyArray;

/**
 * A screen shown in the content area of a MoldActivity. The host activity must be a MoldActivity.
 */
public abstract class MoldContentFragment extends Fragment {

    /**
     * Toolbar actions of this content, null until the first addMenu.
     */
    List<MoldAction> menuActions;
    /**
     * When non-null, MoldActivity adds a search item with the icon searchQueryIcon.
     */
    MoldSearchQuery searchQuery;
    int searchQueryIcon;
    /**
     * When non-zero, MoldActivity adds an item with this icon that toggles the end drawer.
     */
    int rightDrawerIcon;

    private Object fragmentData;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MoldUtil.cast(getActivity()).onContentActivityCreated(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the activity rebuild the menu and hand over a popped result.
        MoldUtil.cast(getActivity()).onContentStarted(this);
    }

    /**
     * Menu actions belong to the view: they are usually added in onActivityCreated, which runs
     * again when the content comes back from the back stack.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        menuActions = null;
    }

    /**
     * Adds a toolbar item that shows actionView.
     */
    public void addMenu(CharSequence title, View actionView) {
        menuActions = MoldAction.append(menuActions, title, actionView);
        // Needs the fragment to be attached, since the host activity is asked to rebuild its
        // options menu, which then picks up the new action.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The toolbar shows the returned actions. By default the index actions come first, then the
     * content actions.
     */
    public MyArray<MoldAction> joinWithIndexMenus(MyArray<MoldAction> indexMenus, MyArray<MoldAction> contentMenus) {
        // For example, index actions [A] and content actions [B, C] give [A, B, C]; a subclass may
        // override this to change the order or drop items.
        List<MoldAction> result = new ArrayList<>();
        for (MoldAction action : indexMenus) {
            result.add(action);
        }
        for (MoldAction action : contentMenus) {
            result.add(action);
        }
        return MyArray.from(result);
    }

    /**
     * Visibility of the toolbar's right padding while this content is shown. It is read before the
     * fragment is attached, so it must not use the activity or the view.
     */
    public int visibleRightPaddingInToolbar() {
        return View.VISIBLE;
    }

    /**
     * Called with the non-null result of Mold.popContent when the content above this one is
     * popped.
     */
    public void onAboveContentPopped(Object result) {
    }

    /**
     * The fragment for the end drawer, or null for none.
     */
    public MoldTuningFragment getTuningFragment() {
        return null;
    }

    /**
     * Returns true when back was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns the data kept for this screen, storing initial first when there is none. The data
     * lives as long as this fragment, so it survives a trip through the back stack.
     */
    @SuppressWarnings("unchecked")
    public <T> T manageFragmentData(T initial) {
        // A null initial leaves the slot empty, so a later call can still seed it; once the slot
        // is set, later initial values are ignored.
        if (fragmentData == null) {
            fragmentData = initial;
        }
        return (T) fragmentData;
    }

    public void setFragmentData(Object data) {
        // Replaces the kept data outright; null empties it, so the next manageFragmentData stores
        // its initial again.
        this.fragmentData = data;
    }
}
