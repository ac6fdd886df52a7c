/*
 * Base activity for screens built from three fragment slots: index, content, and a tuning fragment
 * shown in the end drawer. It routes back presses, rebuilds the options menu from actions the
 * fragments declare, and keeps the two drawers in step. It also swaps content fragments with or
 * without a back stack entry. Fragments call back into it when created or started, so it can
 * refresh the title and menu, deliver a pending result and unlock the end drawer. Subclasses must
 * assign drawerLayout and drawerToggle in onCreate, because onPostCreate, onConfigurationChanged,
 * back handling and menu handling use them without null checks.
 */
package uz.greenwhite.lib.mold;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import uz.greenwhite.lib.R;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.widget.MySearchView;

public abstract class MoldActivity extends AppCompatActivity {

    /**
     * True when the activity is rebuilt from saved state; subclasses check it so they do not
     * create the first fragment again on top of the one the fragment manager restores.
     */
    public boolean isActivityRestarted;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    /**
     * Arbitrary payload that survives recreation: written under ARG_DATA in onSaveInstanceState
     * and read back in onCreate.
     */
    private Parcelable data;
    /**
     * Merged actions from the last onPrepareOptionsMenu; onOptionsItemSelected searches this list
     * to map a clicked item id back to its action.
     */
    private MyArray<MoldAction> menuActions;
    /**
     * Result handed to popContent, held until the content fragment that becomes current reaches
     * onContentStarted.
     */
    private Object contentResult;
    /**
     * Next id for actions that have none; it starts at 10 so generated ids stay clear of the fixed
     * ids 1 (search) and 2 (end drawer button).
     */
    private int menuIdSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isActivityRestarted = savedInstanceState != null;
        menuIdSeq = 10;

        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelable(MoldUtil.ARG_DATA);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer state restored so far; this needs drawerToggle to be
        // set by the subclass in onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back order: an open drawer is closed first; then the index fragment, then the content
        // fragment may consume the press; only then does the default back handling run.
        if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
            closeDrawers();
        } else {
            MoldIndexFragment indexFragment = getIndexFragment();
            if (indexFragment != null && indexFragment.onBackPressed()) {
                return;
            }

            MoldContentFragment contentFragment = getContentFragment();
            if (contentFragment != null && contentFragment.onBackPressed()) {
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // The event is dispatched first, so any focus change caused by this touch has happened
        // before the focused view is read again.
        boolean ret = super.dispatchTouchEvent(event);
        // Only acts when an EditText had focus before the touch, and measures against the view
        // focused after it.
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null) {
                return ret;
            }
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the coordinate space of the view's parent. Example:
            // view at screen x 100 with left 20 and a touch at raw x 50 gives x = 50 + 20 - 100 =
            // -30, which is left of 20, so it counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the lifting of a finger outside the focused view's bounds hides the keyboard;
            // touches inside it, and down or move events, leave it open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                MoldUtil.hideSoftKeyboard(this);
            }
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written when data is null; onCreate then reads back null, which matches.
        if (data != null) {
            outState.putParcelable(MoldUtil.ARG_DATA, data);
        }
        super.onSaveInstanceState(outState);
    }

    public Parcelable getData() {
        return data;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }

    private void addSearchMenu(Menu menu, MoldSearchQuery searchQuery, int searchQueryIcon) {

        // Search uses the fixed item id 1; generated ids start at 10, so it does not collide with
        // them.
        MenuItem searchMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.search);
        searchMenuItem.setIcon(UI.changeDrawableColor(this, searchQueryIcon, R.color.silver));
        searchMenuItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MySearchView searchView = new MySearchView(this);
        // The search view starts expanded, and clearFocus below drops focus so the field is not
        // focused when the menu is built.
        searchView.setIconified(false);

        searchMenuItem.setActionView(searchView);
        searchView.setOnQueryTextListener(searchQuery);
        searchView.clearFocus();
        // A search item hides the toolbar's right padding, overriding the visibility that
        // onPrepareOptionsMenu set just before.
        goneRightPadding();
    }

    public void goneRightPadding() {
        findViewById(R.id.right_padding).setVisibility(View.GONE);
    }

    private void addRightDrawerToggleMenu(Menu menu, int rightDrawerIcon) {
        // Item id 2 is caught in onOptionsItemSelected and toggles the end drawer.
        MenuItem menuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu);
        menuItem.setIcon(rightDrawerIcon);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is rebuilt from nothing on every invalidation, so items left from the previous
        // content never stay.
        menu.clear();
        menuActions = MyArray.emptyArray();
        MyArray<MoldAction> mergedMenuActions = MyArray.emptyArray();

        MoldIndexFragment indexFragment = getIndexFragment();
        // Index actions come first; the content fragment's joinWithIndexMenus decides how its own
        // actions combine with them.
        if (indexFragment != null && indexFragment.menuActions != null)
            mergedMenuActions = MyArray.from(indexFragment.menuActions);

        MoldContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            findViewById(R.id.right_padding).setVisibility(contentFragment.visibleRightPaddingInToolbar());
            mergedMenuActions = contentFragment.joinWithIndexMenus(mergedMenuActions,
                    contentFragment.menuActions != null ? MyArray.from(contentFragment.menuActions) : MyArray.<MoldAction>emptyArray());
            if (contentFragment.searchQuery != null) {
                addSearchMenu(menu, contentFragment.searchQuery, contentFragment.searchQueryIcon);
            }
        }

        for (MoldAction action : mergedMenuActions) {
            // An id of 0 means unassigned; the new id is written back onto the action, so it keeps
            // the same id in later rebuilds. Example: the first two unassigned actions get 10 and
            // 11.
            if (action.id == 0) {
                action.id = menuIdSeq++;
            }

            if (action.submenu) {
                // Submenu entries get only a title, with no icon, action view or show-as-action
                // flag.
                menu.addSubMenu(Menu.NONE, action.id, Menu.NONE, action.title);
            } else {
                MenuItem menuItem = menu.add(Menu.NONE, action.id, Menu.NONE, action.title);
                if (action.view != null) {
                    menuItem.setActionView(action.view);
                } else {
                    // Without a custom action view the item shows its icon tinted white.
                    menuItem.setIcon(UI.changeDrawableColor(this, action.iconResId, R.color.white));
                }

                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }
        }

        if (contentFragment != null && contentFragment.rightDrawerIcon != 0) {
            addRightDrawerToggleMenu(menu, contentFragment.rightDrawerIcon);
        }

        // Stored only after every action has an id, so click lookup compares against final ids.
        menuActions = mergedMenuActions;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When the drawer toggle claims the item, the end drawer closes, and an activity with no
        // index fragment finishes.
        if (drawerToggle.onOptionsItemSelected(item)) {
            drawerLayout.closeDrawer(Gravity.END);
            if (getIndexFragment() == null)
                finish();
            return true;
        }

        if (id == 2) {
            toggleDrawer(Gravity.END);
            return true;

        }

        // The first action whose id matches consumes the click, even when it has no command.
        for (MoldAction action : this.menuActions) {
            if (action.id == id) {
                if (action.command != null)
                    action.command.apply();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opening one side first closes the opposite side; other gravity values open with no closing
     * first.
     */
    public void openDrawer(int gravity) {
        switch (gravity) {
            case Gravity.START: {
                closeDrawer(Gravity.END);
                break;
            }
            case Gravity.END: {
                closeDrawer(Gravity.START);
                break;
            }
        }
        drawerLayout.openDrawer(gravity);
    }

    public void closeDrawer(int navigationGravity) {
        drawerLayout.closeDrawer(navigationGravity);
    }

    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    public void toggleDrawer(int navigationGravity) {
        if (drawerLayout.isDrawerOpen(navigationGravity)) {
            closeDrawer(navigationGravity);
        } else {
            openDrawer(navigationGravity);
        }
    }

    private void openContent(MoldContentFragment fragment, boolean add) {
        findViewById(R.id.ll_logo).setVisibility(View.GONE);
        findViewById(R.id.tv_toolbar_title).setVisibility(View.GONE);
        MoldUtil.hideSoftKeyboard(this);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Replace mode pops the whole back stack inclusively, so the new content becomes the root
        // and back no longer returns to earlier content.
        if (!add && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.gwslib_mold_content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        MoldTuningFragment tuningFragment = fragment.getTuningFragment();

        if (tuningFragment == null) {
            // A dummy fills the menu slot when the content has no tuning fragment, so stale tuning
            // from earlier content is always replaced.
            tuningFragment = new DummyMoldTuningFragment();
        }
        transaction.replace(R.id.gwslib_mold_menu, tuningFragment);

        if (add) {
            transaction.addToBackStack(null);
        }

        // The end drawer stays locked closed until onTuningActivityCreated unlocks it for a real
        // tuning fragment.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

        transaction.commit();
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        findViewById(R.id.right_padding).setVisibility(fragment.visibleRightPaddingInToolbar());
    }

    public void replaceContent(MoldContentFragment fragment) {
        openContent(fragment, false);
    }

    public void addContent(MoldContentFragment fragment) {

        openContent(fragment, true);

    }

    public void popContent(Object result) {
        // popBackStack only schedules the pop, so the result is stored and delivered later, in
        // onContentStarted of the content revealed.
        getSupportFragmentManager().popBackStack();
        this.contentResult = result;
    }

    public MoldIndexFragment getIndexFragment() {
        return (MoldIndexFragment) getSupportFragmentManager().findFragmentById(R.id.gwslib_mold_index);
    }

    public MoldContentFragment getContentFragment() {
        return (MoldContentFragment) getSupportFragmentManager().findFragmentById(R.id.gwslib_mold_content);
    }

    public MoldTuningFragment getTuningFragment() {
        return (MoldTuningFragment) getSupportFragmentManager().findFragmentById(R.id.gwslib_mold_menu);
    }

    /**
     * The title is applied only when the calling fragment is the current content; otherwise it is
     * set from an empty string. The floating action button is hidden each time.
     */
    public void onContentActivityCreated(MoldContentFragment moldContentFragment) {
        findViewById(R.id.ll_logo).setVisibility(View.GONE);
        findViewById(R.id.tv_toolbar_title).setVisibility(View.GONE);
        MoldContentFragment currentContent = getContentFragment();
        MoldUtil.setTitle(this, Util.nvl(currentContent == moldContentFragment ? MoldUtil.getContentTitle(currentContent) : null, ""));
        MoldUtil.setFloatActionVisibility(this, false);
    }

    /**
     * Calls from content that is not current are ignored and keep any pending result. For current
     * content, the finally clears the result even if onAboveContentPopped throws, so it is
     * delivered at most once.
     */
    public void onContentStarted(MoldContentFragment moldContentFragment) {
        MoldContentFragment currentContent = getContentFragment();
        if (currentContent == moldContentFragment) {
            try {
                drawerLayout.closeDrawers();
                supportInvalidateOptionsMenu();
                if (contentResult != null) {
                    currentContent.onAboveContentPopped(this.contentResult);
                }
            } finally {
                contentResult = null;
            }
        }
    }

    public void onTuningActivityCreated(MoldTuningFragment moldTuningFragment) {
        MoldTuningFragment currentTuning = getTuningFragment();
        if (currentTuning == moldTuningFragment) {
            // A dummy tuning fragment leaves the end drawer locked closed.
            if (!(currentTuning instanceof DummyMoldTuningFragment)) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }
        }
    }
}
