/*
 * Hosts the index fragment in its own slot, beside the content and tuning slots of the base class.
 * On a fresh start it builds the index fragment from the launching intent. A toolbar menu icon
 * toggles the index drawer through Mold. Drawer callbacks use the view tag "start" or "end" to
 * tell the index fragment or the tuning fragment that its drawer opened or closed, and every open
 * or close rebuilds the options menu. It can also overlay a short animated image card that removes
 * itself when the animation ends.
 */
package uz.greenwhite.lib.mold;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import uz.greenwhite.lib.R;
import uz.greenwhite.lib.view_setup.UI;

public class MoldIndexActivity extends MoldActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gwslib_mold_index_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initDrawer(toolbar);

        // On recreation the fragment manager has already restored the index fragment, so adding
        // one again would duplicate it.
        if (!isActivityRestarted) {
            Fragment fragment = MoldUtil.createFragment(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gwslib_mold_index, fragment)
                    .commit();
        }

        // The toolbar layout must contain a view with id menu; it gets a silver-tinted menu icon.
        ImageView imageView = toolbar.findViewById(R.id.menu);
        imageView.setImageDrawable(UI.changeDrawableColor(this, R.drawable.ic_menu_black_24dp, R.color.silver));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mold.toggleIndexDrawer(MoldIndexActivity.this);
            }
        });
    }

    private void initDrawer(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.gwslib_mold_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                {
                    // Drawers are told apart by their view tag; a drawer tagged neither "start"
                    // nor "end" only triggers the menu rebuild.
                    if ("start".equals(drawerView.getTag())) {
                        MoldIndexFragment indexFragment = getIndexFragment();
                        if (indexFragment != null) {
                            indexFragment.onDrawerClosed();
                        }

                    } else if ("end".equals(drawerView.getTag())) {
                        MoldTuningFragment tuningFragment = getTuningFragment();
                        if (tuningFragment != null) {
                            tuningFragment.onDrawerClosed();
                        }
                    }
                }
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                {
                    if ("start".equals(drawerView.getTag())) {
                        MoldIndexFragment indexFragment = getIndexFragment();
                        if (indexFragment != null) {
                            indexFragment.onDrawerOpened();
                        }

                    } else if ("end".equals(drawerView.getTag())) {
                        MoldTuningFragment tuningFragment = getTuningFragment();
                        if (tuningFragment != null) {
                            tuningFragment.onDrawerOpened();
                        }
                    }

                }
                supportInvalidateOptionsMenu();
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
        // The end drawer starts locked closed; onTuningActivityCreated unlocks it for a real
        // tuning fragment.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // With the drawer indicator off, the toolbar shows the tinted back arrow, and its clicks
        // go to onBackPressed through the listener below.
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

    /**
     * Adds the image over the activity's content with addContentView, plays card_anim on it and
     * forwards start and end to animListener, which must not be null. After the end callback, the
     * image removes itself from its parent.
     */
    public void showAnimationCard(Drawable drawable, final Animation.AnimationListener animListener) {
        final ImageView imageView = new ImageView(this);
        // The size is 300 by 300 raw pixels, not density-independent units, so it looks smaller on
        // denser screens.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        imageView.setImageDrawable(drawable);
        addContentView(imageView, imageView.getLayoutParams());
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.card_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animListener.onAnimationEnd(animation);
                final ViewGroup parent = (ViewGroup) imageView.getParent();
                // No removal is done if the view is already detached.
                if (parent != null) {
                    // Removal is posted to run later, so the view is not taken out of the
                    // hierarchy inside its own animation callback.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(imageView);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(anim);
    }

}
