/*
 * Static shortcuts that assemble DialogBuilder dialogs for common messages, plus helpers for
 * styled text, view lookup and tinted drawables. Every message helper ends in a single OK button
 * whose command does nothing, so tapping it only closes the dialog.
 */
package uz.greenwhite.lib.view_setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import uz.greenwhite.lib.GWSLOG;
import uz.greenwhite.lib.util.Util;

/**
 * Dialogs and small view helpers. The dialogs need an AppCompat themed activity and the main
 * thread.
 */
public class UI {

    /**
     * A message with an OK button.
     */
    public static void appMsgAlert(Activity activity, int msgResId) {
        // Resolved through getText, which keeps any styling in the resource text.
        appMsgAlert(activity, activity.getText(msgResId));
    }

    public static void appMsgAlert(Activity activity, CharSequence msg) {
        dialog().message(msg).positive(android.R.string.ok, Util.NOOP).show(activity);
    }

    /**
     * Shows the error's message, e.g. the failure of a job.
     */
    public static void appMsgAlert(Activity activity, Throwable e) {
        appMsgAlert(activity, messageOf(e));
    }

    /**
     * Logs the error and shows its message.
     */
    public static void alertError(Activity activity, Throwable e) {
        // Logged before the dialog is built, so the error is recorded even if showing fails.
        GWSLOG.log(e);
        dialog().message(messageOf(e)).positive(android.R.string.ok, Util.NOOP).show(activity);
    }

    public static void alertError(Activity activity, CharSequence msg) {
        GWSLOG.log(String.valueOf(msg));
        dialog().message(msg).positive(android.R.string.ok, Util.NOOP).show(activity);
    }

    /**
     * A success or confirmation message with an OK button.
     */
    public static void appMsgConfirm(Activity activity, CharSequence msg) {
        dialog().message(msg).positive(android.R.string.ok, Util.NOOP).show(activity);
    }

    public static void alert(Activity activity, CharSequence title, CharSequence message) {
        dialog().title(title).message(message).positive(android.R.string.ok, Util.NOOP).show(activity);
    }

    private static CharSequence messageOf(Throwable e) {
        // An exception without a message falls back to toString, which gives at least its class
        // name.
        return Util.nvl(e.getMessage(), e.toString());
    }

    public static DialogBuilder dialog() {
        return new DialogBuilder();
    }

    public static ShortHtml html() {
        return new ShortHtml();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T id(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * A copy of the drawable tinted with the color resource; the drawable resource itself is left
     * as it is.
     */
    public static Drawable changeDrawableColor(Context context, int drawableResId, int colorResId) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        // SRC_ATOP paints the color over the drawable's opaque pixels, keeping its shape and
        // transparency.
        drawable.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * The text in red, e.g. for a dialog message.
     */
    public static CharSequence toRedText(CharSequence text) {
        // The two fRed calls open and close the red font around the escaped text.
        return html().fRed().v(text).fRed().html();
    }
}
