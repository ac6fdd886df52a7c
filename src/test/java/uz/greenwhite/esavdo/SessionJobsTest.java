/*
 * Drives the logged-in session end to end. It covers enabling Touch ID and then logging in by
 * fingerprint, server messages shown after login, leaving or exiting the app, the thirty-minute
 * idle timeout, the close alarm set when the app goes to the background, sending the push token
 * and opening a push notification. Each test logs in as DEMO through AppTest and mostly clears the
 * first alert with dialogMessage. It then moves the shadow clock, shadow system services or the
 * server's data to reach the state under test.
 */
package uz.greenwhite.esavdo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.keystore.AndroidKeyStoreProvider;
import uz.greenwhite.esavdo.api.gcm.GCMApi;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.esavdo.ui.cabinet.TouchIdFragment;
import uz.greenwhite.esavdo.ui.main.CabinetFragment;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.mold.MoldActivity;
import uz.greenwhite.lib.mold.MoldIndexFragment;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's session jobs: Touch ID, messages, exit, session expiry and close, push. */
public class SessionJobsTest extends AppTest {

    private static final String DEMO = "+998901234567";
    /**
     * The text of the alert the app shows first after login, before any server message.
     */
    private static final String WELCOME = "Добро пожаловать!";

    private final Application app = RuntimeEnvironment.getApplication();

    private static MoldIndexFragment drawer(Activity main) {
        // The drawer of the main activity, which must be a MoldActivity; its buttons are looked up
        // in this fragment's view.
        return ((MoldActivity) main).getIndexFragment();
    }

    private static Database database() {
        // The process's shared database. resetProcess clears Gateway's reference between tests, so
        // each test reads the one its own app run opened.
        return Gateway.instance.getDatabase();
    }

    /** The clock moves on while the app sits still; what came due runs. */
    private static void minutesPass(int minutes) {
        // Advancing the shadow clock alone runs nothing; the idle then runs main-looper messages
        // whose time has come, such as delayed timers.
        ShadowSystemClock.advanceBy(minutes, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchIdEnabledInCabinetThenLogsInByFingerprint() throws Exception {
        // AndroidKeyStoreProvider is registered for this test only and removed in finally, so it
        // does not stay registered for later tests.
        Security.addProvider(new AndroidKeyStoreProvider());
        try {
            // The fingerprint feature, detected hardware and a secure lock screen are all switched
            // on; only the enrolled fingerprints are missing, and they are added below.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
            finger.setIsHardwareDetected(true);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            Activity main = logIn(DEMO);
            // Dismisses the alert shown after login before the drawer is used.
            dialogMessage();
            click(drawer(main), R.id.cabinet);

            // No fingerprint enrolled: the sensor is not ready and the box cannot be ticked.
            clickItem(screen(main, CabinetFragment.class), R.id.gwslib_list, 2);
            // Row 2 of the cabinet list leads to TouchIdFragment, whose checkbox is read from the
            // fragment's view.
            CompoundButton box = screen(main, TouchIdFragment.class).getView().findViewById(R.id.cb_enable_touch_id);
            assertFalse(box.isEnabled());
            // Back returns to the cabinet, and the row is opened again so the screen checks the
            // sensor anew with one fingerprint enrolled.
            main.onBackPressed();
            finger.setDefaultFingerprints(1);
            clickItem(screen(main, CabinetFragment.class), R.id.gwslib_list, 2);
            box = screen(main, TouchIdFragment.class).getView().findViewById(R.id.cb_enable_touch_id);
            assertTrue(box.isEnabled());
            box.performClick();
            // Ticking the box shows a success alert. Confirming it returns to the cabinet and
            // leaves a non-empty encrypted password in preferences.
            assertEquals(str(R.string.touch_id_success_enable), answer(BUTTON_POSITIVE));
            screen(main, CabinetFragment.class);
            assertFalse(Gateway.instance.getPrefValue().encriptPassword.get().isEmpty());

            // The next start asks for the finger on the login screen and logs in with the stored secret.
            screen(launch(), LoginFragment.class);
            // The shadow reports a match to the listener the login screen registered; next then
            // picks up the main activity that the login starts.
            finger.authenticationSucceeds();
            main = next();
            screen(main, HomeFragment.class);

            // Switching it off clears the secret and the icon shows it at once.
            click(drawer(main), R.id.cabinet);
            clickItem(screen(main, CabinetFragment.class), R.id.gwslib_list, 2);
            View touchId = screen(main, TouchIdFragment.class).getView();
            ((CompoundButton) touchId.findViewById(R.id.cb_enable_touch_id)).performClick();
            // Checked right after performClick with no settle, so the secret is cleared by the
            // click handler itself.
            assertTrue(Gateway.instance.getPrefValue().encriptPassword.get().isEmpty());
            ImageView icon = touchId.findViewById(R.id.iv_finger);
            // getCreatedFromResId gives the drawable resource the icon was loaded from.
            assertEquals(R.drawable.finger_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            Security.removeProvider(AndroidKeyStoreProvider.NAME);
        }
    }

    @Test
    public void pendingMessagesShowOneByOneAndAreDismissedOnTheServer() throws Exception {
        // Queued on the server before login, so it comes with the messages the app fetches after
        // logging in.
        server.messages(DEMO).add("Скидки недели");
        logIn(DEMO);
        // The welcome alert comes first, and the server's message is shown only once that alert is
        // confirmed, one alert at a time.
        assertEquals(WELCOME, answer(BUTTON_POSITIVE));
        assertEquals("Скидки недели", answer(BUTTON_POSITIVE));
        assertNull(dialogMessage());
        // The local store of pending messages is empty once they have all been shown.
        assertEquals("[]", database().value.message.get());
        // Dismissal reaches the server in the background, so the test waits for the server's queue
        // to empty.
        until("the messages dismissed on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.messages(DEMO).isEmpty();
            }
        });
    }

    @Test
    public void exitFromTheDrawerAndLeavingFromHome() throws Exception {
        Activity main = logIn(DEMO);
        dialogMessage();
        // A cart line is stored so the later exit can be seen to clear it.
        database().value.card.set("[{\"id\":\"1\",\"quantity\":\"2\"}]");

        // Back on Home asks whether to leave the program, and yes fires a HOME-category intent.
        // The session's data is not cleared by this, as the message check after the next step
        // shows.
        main.onBackPressed();
        assertEquals(str(R.string.main_do_you_want_to_exit_in_program), answer(BUTTON_POSITIVE));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The drawer's exit asks its own question; No starts nothing and leaves the stored
        // messages in place.
        click(drawer(main), R.id.exit);
        assertEquals(str(R.string.main_do_you_want_to_exit), answer(BUTTON_NEGATIVE));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse("[]".equals(database().value.message.get()));

        // Yes logs out: the login activity is started and both the cart and the messages are reset
        // to empty arrays.
        click(drawer(main), R.id.exit);
        answer(BUTTON_POSITIVE);
        screen(next(), LoginFragment.class);
        assertEquals("[]", database().value.card.get());
        assertEquals("[]", database().value.message.get());
    }

    @Test
    public void idleScreenEndsTheSessionAfterThirtyMinutes() throws Exception {
        Activity main = logIn(DEMO);
        dialogMessage();
        // Twenty-nine idle minutes on Home, then the cabinet is opened one minute before Home's
        // thirty-minute timer would come due.
        minutesPass(29);
        click(drawer(main), R.id.cabinet);
        // Home's timer comes due, but Home is no longer shown.
        minutesPass(1);
        assertTrue(Gateway.instance.isAuthorization());
        // Leaving the app and coming back starts the cabinet's 30 minutes again.
        minutesPass(10);
        leaveApp();
        started.get(started.size() - 1).restart().resume();
        // Counting from the return to the cabinet: 29 minutes keep the session, and the thirtieth
        // minute ends it.
        minutesPass(29);
        assertTrue(Gateway.instance.isAuthorization());
        minutesPass(1);

        // The session ends but the user is kept: the phone stays stored while the messages are
        // cleared.
        assertFalse(Gateway.instance.isAuthorization());
        assertEquals(DEMO, Gateway.instance.getUser().phone);
        assertEquals("[]", database().value.message.get());
        // An alert asks the user to log in again; confirming it starts a new activity showing the
        // not-logged-in screen.
        assertEquals(str(R.string.nl_please_auth), answer(BUTTON_POSITIVE));
        screen(next(), NOLoginFragment.class);
    }

    @Test
    public void leavingTheAppSchedulesTheSessionClose() throws Exception {
        Activity main = logIn(DEMO);
        dialogMessage();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No alarm is set while the app is in the foreground.
        assertNull(alarms.peekNextScheduledAlarm());
        leaveApp();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set thirty minutes after leaving, with five seconds allowed for the time
        // the test itself takes.
        assertEquals(System.currentTimeMillis() + 30 * 60000, alarm.triggerAtTime, 5000);
        // Sending the alarm's PendingIntent runs what the alarm would run at that time; the
        // session closes and the messages are cleared.
        alarm.operation.send();
        settle();
        assertFalse(Gateway.instance.isAuthorization());
        assertEquals("[]", database().value.message.get());

        // Back in the app the drawer offers login instead of the cabinet, and the alarm is off.
        started.get(started.size() - 1).restart().resume();
        assertEquals(View.VISIBLE, drawer(main).getView().findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, drawer(main).getView().findViewById(R.id.cabinet).getVisibility());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void loginSendsThePushTokenToTheServer() throws Exception {
        logIn(DEMO);
        // The test asks for the token itself and expects the server to hold exactly that one token
        // for DEMO, so a second or different token keeps the wait going.
        final String token = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
        until("the push token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushTokens(DEMO).equals(Collections.singletonList(token));
            }
        });
    }

    @Test
    public void pushNotificationIsCancelledWhenTapped() throws Exception {
        // Posts a notification directly, with no login or server push involved.
        GCMApi.notify(app, "Магазин", "Заказ доставлен");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Заказ доставлен", shadowOf(shown.get(0)).getContentText());

        // Sending the content intent does what a tap does, and the app cancels the notification in
        // response, leaving none.
        shown.get(0).contentIntent.send();
        settle();
        assertEquals(0, notifications.size());
    }
}
