/*
 * Package-private helpers for mold activities and fragments. It holds the keys for intent extras
 * and saved state, and keeps a content title in the fragment's arguments. Other helpers reach the
 * toolbar title, floating action button and snackbar anchor by fixed view ids, hide the soft
 * keyboard, and create the launch fragment by reflection from intent extras. Helpers that call
 * cast assume the activity is a MoldActivity, and the view lookups assume the current layout
 * contains those ids.
 */
package uz.greenwhite.lib.mold;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import uz.greenwhite.lib.GWSLOG;
import uz.greenwhite.lib.R;
import uz.greenwhite.lib.error.AppError;

class MoldUtil {

    /**
     * Keys shared by the launching side, createFragment and MoldActivity's state saving; changing
     * a value breaks reading back extras or state written under the old key.
     */
    static final String ARG_CLASS = "uz.greenwhite.smartup5.mac";
    static final String ARG_DATA = "uz.greenwhite.smartup5.data";
    static final String ARG_BUNDLE = "uz.greenwhite.smartup5.mab";
    static final String ARG_CONTENT_TITLE = "uz.greenwhite.smartup5.mold_content_title";

    /**
     * Existing arguments are reused so their other entries survive; the title then travels with
     * the fragment's arguments across recreation.
     */
    public static void setContentTitle(MoldContentFragment content, CharSequence title) {
        Bundle bundle = content.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putCharSequence(ARG_CONTENT_TITLE, title);
        content.setArguments(bundle);
    }

    /**
     * Returns null when the fragment has no arguments or no title was set.
     */
    public static CharSequence getContentTitle(MoldContentFragment content) {
        Bundle bundle = content.getArguments();
        if (bundle != null) {
            return bundle.getCharSequence(ARG_CONTENT_TITLE);
        }
        return null;
    }

    public static void setTitle(Activity activity, CharSequence title) {
        if (GWSLOG.DEBUG) {
            String debugTitle = title + " - debug";
        }
        cast(activity).getSupportActionBar().setTitle(" ");
    }

    /**
     * Shows and fills the custom toolbar title view; openContent and onContentActivityCreated hide
     * this view again.
     */
    public static void setTitle2(Activity activity, CharSequence title) {
        TextView tv_toolbar_title = cast(activity).findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setVisibility(View.VISIBLE);
        tv_toolbar_title.setText(title);
    }

    public static void setFloatActionVisibility(Activity activity, boolean visibile) {
        FloatingActionButton floatingActionButton = activity.findViewById(R.id.gwslib_float_action);
        floatingActionButton.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    public static Snackbar makeSnackBar(Activity activity, CharSequence text) {
        View coordinateLayout = activity.findViewById(R.id.gwslib_coordinate_layout);
        return Snackbar.make(coordinateLayout, text, Snackbar.LENGTH_SHORT);
    }

    /**
     * Reuses the single layout button: it replaces the image, makes it visible and sets its
     * elevation to 10 pixels.
     */
    public static FloatingActionButton makeFloatAction(Activity activity, Drawable image) {
        FloatingActionButton floatingActionButton = activity.findViewById(R.id.gwslib_float_action);
        floatingActionButton.setImageDrawable(image);
        floatingActionButton.setVisibility(View.VISIBLE);
        ViewCompat.setElevation(floatingActionButton, 10);
        return floatingActionButton;
    }

    public static void debugLog(String msg) {
        GWSLOG.log("MOLD " + msg);
    }

    public static MoldActivity cast(Activity activity) {
        return (MoldActivity) activity;
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

    }

    /**
     * Reads the fragment Class from ARG_CLASS, builds it through its no-argument constructor and
     * attaches the ARG_BUNDLE bundle as arguments when one is present. Missing extras, a missing
     * class or a failed instantiation all surface as AppError.
     */
    public static Fragment createFragment(Activity activity) {
        try {
            Bundle extras = activity.getIntent().getExtras();
            Bundle argument = extras.getBundle(MoldUtil.ARG_BUNDLE);
            Class<Fragment> fragmentClass = (Class<Fragment>) extras.getSerializable(MoldUtil.ARG_CLASS);
            Fragment fragment = fragmentClass.newInstance();

            if (argument != null) {
                fragment.setArguments(argument);
            }
            return fragment;

        } catch (Exception e) {
            throw new AppError(e);
        }
    }

}
