/*
 * Posts a high-priority notification with the given title and message, the launcher icon as large
 * icon, the default notification sound and the notify_color color. Each call bumps a static
 * counter and uses it as both the notification id and the PendingIntent request code, so new
 * notifications don't replace earlier ones. Failures are printed and swallowed.
 */
package uz.greenwhite.esavdo.api.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import uz.greenwhite.esavdo.R;

public class GCMApi {
    private GCMApi() {
    }

    private static int id = 0;

    public static void notify(Context context, CharSequence title, CharSequence message) {
        id++;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.putExtra("i", id);
            // Tapping the notification sends this broadcast to NotificationBroadcastReceiver,
            // which cancels the id stored under "i". FLAG_UPDATE_CURRENT refreshes the extras of
            // any existing intent with the same request code.
            PendingIntent delete = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            BitmapDrawable bitmapDrawable = null;
            try {
                bitmapDrawable = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher));
            }catch (Exception e){
                e.printStackTrace();
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setColor(context.getResources().getColor(R.color.notify_color));

            // The large icon is set only when the drawable was a BitmapDrawable holding a non-null
            // bitmap.
            if(bitmapDrawable != null){
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if(bitmap != null){
                    builder.setLargeIcon(bitmap);
                }
            }

            builder.setPriority(Notification.PRIORITY_HIGH)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setContentIntent(delete);
            Notification notification = builder.build();

            notificationManager.notify(id, notification);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
