/*
 * Tells whether a permission is granted to the app by comparing the support library's answer with
 * PERMISSION_GRANTED.
 */
package uz.greenwhite.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class SysUtil {

    public static boolean checkSelfPermissionGranted(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
