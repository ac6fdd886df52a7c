/*
 * Base of the start-drawer fragment of the index activity. On first creation it shows the default
 * content, and like content fragments it collects toolbar actions that the host places before the
 * content's. onBackPressed and the drawer callbacks do nothing by default, for subclasses to
 * override.
 */
package uz.greenwhite.lib.mold;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * The fragment in the start drawer of MoldIndexActivity, e.g. the main menu. It chooses the
 * content shown first.
 */
public abstract class MoldIndexFragment extends Fragment {

    /**
     * Toolbar actions, shown before the content's. Null until the first addMenu.
     */
    List<MoldAction> menuActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restart the fragment manager restores the content as well, so the default
        // content is shown only on first creation.
        if (!MoldUtil.cast(getActivity()).isActivityRestarted) {
            onShowDefaultForm();
        }
    }

    /**
     * Shows the first content, usually through Mold.replaceContent.
     */
    protected abstract void onShowDefaultForm();

    /**
     * Adds a toolbar item that shows actionView.
     */
    public void addMenu(CharSequence title, View actionView) {
        menuActions = MoldAction.append(menuActions, title, actionView);
        // Needs the fragment attached, since the host activity is asked to rebuild its options
        // menu with the new action.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Returns true when back was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }
}
