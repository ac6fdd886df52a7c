/*
 * Cancels the notification whose id comes in the "i" extra that GCMApi sets. A missing extra gives
 * 0, and any exception is ignored.
 */
package uz.greenwhite.esavdo.api.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager =
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.cancel(intent.getIntExtra("i", 0));
        } catch (Exception ignore) {
        }
    }
}
