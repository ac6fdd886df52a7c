/*
 * Tracks whether any activity of the app is started, using the start and stop callbacks, and
 * drives one session-expiry alarm from that count. Only the steps from 0 to 1 and from 1 to 0
 * touch AlarmManager. All other callbacks are empty. The instance has to be registered with the
 * Application to receive these calls.
 */
package uz.greenwhite.esavdo.api.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Counts started activities. When the last one stops (the app goes to the background) an alarm is
 * set to send SchedulerReceiver a broadcast after 30 minutes, which ends the session; when an
 * activity starts again before that, the alarm is cancelled. The 30 minutes are the same as the
 * session expiry in MyMoldContentFragment.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The value is in milliseconds: 30 × 60 × 1000 = 1800000.
     */
    private static final long SESSION_TIMEOUT = 1800000;

    /**
     * When moving from one activity to another, the new one starts before the old one stops. The
     * count goes 1, 2, 1 and never reaches zero, so no alarm is set.
     */
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            // Cancelling only on the first start is enough, because only the step from 1 to 0 ever
            // sets the alarm.
            getAlarmManager(activity).cancel(getSchedulerIntent(activity));
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            // RTC uses wall-clock time and does not wake the device, so on a sleeping device the
            // broadcast can arrive later than 30 minutes.
            getAlarmManager(activity).set(AlarmManager.RTC,
                    System.currentTimeMillis() + SESSION_TIMEOUT, getSchedulerIntent(activity));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // The same request code and Intent every time, so cancel finds the alarm that set made.
    private static PendingIntent getSchedulerIntent(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, SchedulerReceiver.class);
        return PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
