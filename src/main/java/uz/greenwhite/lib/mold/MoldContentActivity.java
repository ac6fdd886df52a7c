/*
 * Hosts a content fragment with no index slot. It sets up the layout, toolbar and drawer toggle,
 * and on a fresh start puts the fragment class named in the launching intent into the content slot
 * through replaceContent. The toolbar's back arrow calls onBackPressed, so the base class's back
 * order decides between popping content and finishing.
 */
package uz.greenwhite.lib.mold;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import uz.greenwhite.lib.R;
import uz.greenwhite.lib.view_setup.UI;

public class MoldContentActivity extends MoldActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gwslib_mold_content_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initDrawer must run before replaceContent, because openContent uses drawerLayout.
        initDrawer(toolbar);

        // On recreation the fragment manager restores the content, so no new fragment is created.
        if (!isActivityRestarted) {
            replaceContent((MoldContentFragment) MoldUtil.createFragment(this));
        }
    }

    private void initDrawer(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.gwslib_mold_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open, R.string.close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Only the drawer tagged "end" forwards to the tuning fragment; either drawer
                // triggers a menu rebuild.
                if ("end".equals(drawerView.getTag())) {
                    MoldTuningFragment tuningFragment = getTuningFragment();
                    if (tuningFragment != null) {
                        tuningFragment.onDrawerClosed();
                    }
                }
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if ("end".equals(drawerView.getTag())) {
                    MoldTuningFragment tuningFragment = getTuningFragment();
                    if (tuningFragment != null) {
                        tuningFragment.onDrawerOpened();
                    }
                }
                supportInvalidateOptionsMenu();
            }

        };

        drawerLayout.setDrawerListener(drawerToggle);
        // Locked closed at start; onTuningActivityCreated unlocks it once a real tuning fragment
        // is attached.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // With the drawer indicator off, the toolbar shows the tinted back arrow and its clicks go
        // to the listener set below.
        drawerToggle.setDrawerIndicatorEnabled(false);

        Drawable upArrow = UI.changeDrawableColor(this, R.drawable.ic_arrow_back_black_24dp, R.color.silver);
        actionBar.setHomeAsUpIndicator(upArrow);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
