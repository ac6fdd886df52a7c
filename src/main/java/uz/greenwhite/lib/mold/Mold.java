/*
 * Static facade over the mold screens. The open methods start MoldIndexActivity or
 * MoldContentActivity with the fragment class and its arguments as extras, and the other methods
 * cast the given Activity through MoldUtil and forward to it. It also packs a single Parcelable
 * into fragment arguments and writes event lines to the log.
 */
package uz.greenwhite.lib.mold;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import java.util.Map;

import uz.greenwhite.lib.GWSLOG;
import uz.greenwhite.lib.error.AppError;

/**
 * Entry point of the mold screens: opens the mold activities and changes their content. Every
 * Activity passed in (except to the open methods) must be a MoldActivity.
 */
public class Mold {

    /**
     * Key of the Parcelable argument. It shares the fragment arguments with
     * MoldUtil.ARG_CONTENT_TITLE, so it must differ from it.
     */
    private static final String ARG_PARCELABLE = "uz.greenwhite.lib.mold.parcelable_argument";

    /**
     * Starts MoldIndexActivity, which shows a new instance of cls with the arguments arg (may be
     * null) in its index drawer.
     */
    public static void openIndex(Context ctx, Class<? extends MoldIndexFragment> cls, Bundle arg) {
        open(ctx, MoldIndexActivity.class, cls, arg);
    }

    /**
     * Starts MoldContentActivity, which shows a new instance of cls with the arguments arg (may be
     * null) as its content.
     */
    public static void openContent(Context ctx, Class<? extends MoldContentFragment> cls, Bundle arg) {
        open(ctx, MoldContentActivity.class, cls, arg);
    }

    /**
     * The extras are the ones MoldUtil.createFragment reads back.
     */
    private static void open(Context ctx, Class<? extends MoldActivity> activityClass, Class<? extends Fragment> cls, Bundle arg) {
        Intent intent = new Intent(ctx, activityClass);
        // Class is Serializable, so it fits putExtra; a null arg leaves ARG_BUNDLE out rather than
        // storing null.
        intent.putExtra(MoldUtil.ARG_CLASS, cls);
        if (arg != null) {
            intent.putExtra(MoldUtil.ARG_BUNDLE, arg);
        }
        ctx.startActivity(intent);
    }

    /**
     * Pushes the content, so back returns to the current one.
     */
    public static void addContent(Activity activity, MoldContentFragment content) {
        MoldUtil.cast(activity).addContent(content);
    }

    /**
     * Makes the content the new root, dropping the back stack.
     */
    public static void replaceContent(Activity activity, MoldContentFragment content) {
        MoldUtil.cast(activity).replaceContent(content);
    }

    public static void popContent(Activity activity) {
        // The result is null, so the revealed content gets no onAboveContentPopped call.
        MoldUtil.cast(activity).popContent(null);
    }

    /**
     * A non-null result is passed to onAboveContentPopped of the content that is revealed.
     */
    public static void popContent(Activity activity, Object result) {
        MoldUtil.cast(activity).popContent(result);
    }

    public static MoldContentFragment getContentFragment(Activity activity) {
        return MoldUtil.cast(activity).getContentFragment();
    }

    /**
     * The activity's data, kept across recreation. Null until setData.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getData(Activity activity) {
        // The cast is unchecked: T is inferred at the call site, so a wrong type fails there with
        // ClassCastException.
        return (T) MoldUtil.cast(activity).getData();
    }

    public static void setData(Activity activity, Parcelable data) {
        MoldUtil.cast(activity).setData(data);
    }

    public static void setTitle(Activity activity, int resId) {
        // Resolves the string resource and goes through the CharSequence overload, so the title is
        // stored in the content too.
        setTitle(activity, activity.getString(resId));
    }

    /**
     * The title is also stored in the current content's arguments, so it is restored when that
     * content is shown again.
     */
    public static void setTitle(Activity activity, CharSequence title) {
        MoldContentFragment content = getContentFragment(activity);
        // With no content yet, only the activity title changes.
        if (content != null) {
            MoldUtil.setContentTitle(content, title);
        }
        MoldUtil.setTitle(activity, title);
    }

    public static void setTitle2(Activity activity, int resId) {
        setTitle2(activity, activity.getString(resId));
    }

    /**
     * Shows the title in the toolbar's own TextView.
     */
    public static void setTitle2(Activity activity, CharSequence title) {
        MoldUtil.setTitle2(activity, title);
    }

    /**
     * Pairs with parcelableArgument(Fragment). The bundle holds only this one key and can be
     * passed as arg to openIndex or openContent.
     */
    public static Bundle parcelableArgument(Parcelable arg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PARCELABLE, arg);
        return bundle;
    }

    /**
     * Reads back the argument given to parcelableArgument(Parcelable). The fragment must have
     * arguments.
     */
    public static <T extends Parcelable> T parcelableArgument(Fragment fragment) {
        // T is inferred from the caller, so the cast is unchecked, and arguments without this key
        // give null.
        return fragment.getArguments().getParcelable(ARG_PARCELABLE);
    }

    /**
     * cls needs a public no-argument constructor. Any failure to create it is rethrown as
     * AppError.
     */
    public static <T extends Fragment> T parcelableArgumentNewInstance(Class<T> cls, Parcelable arg) {
        try {
            T fragment = cls.newInstance();
            // Arguments are set before the fragment is returned, while it is not yet attached, as
            // Fragment requires.
            fragment.setArguments(parcelableArgument(arg));
            return fragment;
        } catch (Exception e) {
            throw new AppError(e);
        }
    }

    public static void toggleIndexDrawer(Activity activity) {
        // The index drawer is the one on the START side.
        MoldUtil.cast(activity).toggleDrawer(Gravity.START);
    }

    /**
     * There is no analytics service: events only go to the log (see logEvent), so there is nothing
     * to set up.
     */
    public static void initAmplitude(Application application) {
    }

    /**
     * Writes the event and its properties to the log. ctx and props may be null.
     */
    public static void logEvent(Context ctx, String event, Map<String, String> props) {
        // Map.toString renders the properties, e.g. "EVENT open {screen=main}", and a null map
        // adds nothing after the event name.
        GWSLOG.log("EVENT " + event + (props != null ? " " + props : ""));
    }
}
