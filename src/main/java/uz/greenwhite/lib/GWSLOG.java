/*
 * Both methods check the constant DEBUG before logging under the single tag GWSLOG.
 */
package uz.greenwhite.lib;

import android.util.Log;

/**
 * Debug logging to android.util.Log; nothing is logged when DEBUG is false.
 */
public class GWSLOG {
    public static final boolean DEBUG = true;

    private static final String TAG = "GWSLOG";

    public static void log(String msg) {
        // String.valueOf turns a null message into "null".
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        if (DEBUG) Log.e(TAG, String.valueOf(e), e);
    }
}
