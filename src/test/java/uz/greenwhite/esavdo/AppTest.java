/*
 * Gives every app test a fresh server and a way to drive the app like a user. Before each test the
 * server starts and its base URL goes into the esavdo.server system property. After the test, the
 * property is cleared, the server stopped, the activity list emptied and process-wide singletons
 * reset. launch and next start activities from the intents the app fires and record them in
 * started. screen, until and settle pump the main looper while background jobs run, and the
 * remaining helpers click, type, read views and answer dialogs on those screens.
 */
package uz.greenwhite.esavdo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import uz.esavdo.Main;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.lib.mold.Mold;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server per test, the app pointed at it through
 * esavdo.server, and the few steps a user takes (launch, type, click, follow the next screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced before each test and stopped after it; tests use it to preset and inspect
     * server-side data such as messages, SMS codes and push tokens.
     */
    protected StandInServer server;

    /** The activities started so far, in order, as the system holds them. */
    protected static final List<ActivityController<? extends Activity>> started =
            new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("esavdo.server", server.baseUrl());
        // Granted on the shadow application, so the app's runtime checks for these two permissions
        // report them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("esavdo.server");
        server.stop();
        // started is static, so it must be emptied here or the next test's leaveApp and restarts
        // would reach this test's activities.
        started.clear();
        resetProcess();
    }

    /**
     * Robolectric keeps static state between tests, where a device starts a new process: drop the
     * Picasso singleton and the database that the next app's onCreate would otherwise find.
     */
    public static void resetProcess() throws Exception {
        // Picasso keeps its instance in a private static field named singleton, so the static set
        // with a null target drops the instance left by the previous test; if the field were
        // renamed, this would throw NoSuchFieldException in every teardown.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // database is an instance field of the shared Gateway.instance, so it is cleared on that
        // object rather than statically.
        Field database = Gateway.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(Gateway.instance, null);
    }

    /** Runs the main looper until the condition holds, while background jobs finish. */
    protected static void until(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of wall time. Each pass idles the main looper first, so
        // posted results are delivered before the condition is checked, then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // Reached only when the deadline passes; an exception thrown by the condition is not
        // caught and ends the wait at once.
        fail("timed out waiting for " + what);
    }

    /** Lets pending background jobs finish and their results reach the main thread. */
    protected static void settle() throws Exception {
        // A fixed wait of about 300 ms (15 passes of 20 ms) with no condition; work that takes
        // longer is not waited for, which is what until is for.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as the launcher does and returns the screen Main opened. */
    protected static Activity launch() throws Exception {
        // setup takes Main through creation to resumed and visible. The controller is kept so
        // leaveApp can pause and stop it later.
        started.add(Robolectric.buildActivity(Main.class).setup());
        return next();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    protected static Activity next() throws Exception {
        final Intent[] intent = new Intent[1];
        until("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each requested activity
                // is taken once and a later call sees the one after it.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Only explicit intents work here: the class is read from the intent's component, and
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent[0].getComponent().getClassName())
                .asSubclass(Activity.class);
        // The activity is built with the app's own intent, so it sees the extras it was started
        // with.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent[0]).setup();
        started.add(c);
        Activity a = c.get();
        // Lets work begun while the activity was created and resumed reach the main thread before
        // the caller inspects the screen.
        settle();
        return a;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T content(Activity a) {
        // The cast is unchecked: a wrong T shows up as a ClassCastException where the caller uses
        // the result.
        return (T) Mold.getContentFragment(a);
    }

    /** Waits until the activity shows a content screen of the given class, and returns it. */
    protected static <T extends Fragment> T screen(final Activity a, final Class<T> cls) throws Exception {
        until(cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance is false for null as well as for any other screen, so the wait goes
                // on until the wanted class is shown.
                return cls.isInstance(Mold.getContentFragment(a));
            }
        });
        return cls.cast(Mold.getContentFragment(a));
    }

    protected static void type(Fragment f, int id, String text) {
        EditText e = f.getView().findViewById(id);
        assertNotNull(e);
        // setText replaces the whole text at once, so a TextWatcher sees one change with the full
        // string rather than one change per character.
        e.setText(text);
    }

    protected static void click(Fragment f, int id) throws Exception {
        View v = f.getView().findViewById(id);
        assertNotNull(v);
        // performClick runs the listener synchronously; settle then lets anything it started in
        // the background deliver its result.
        v.performClick();
        settle();
    }

    protected static String text(Fragment f, int id) {
        // Works for EditText too, since it extends TextView; an id missing from the view gives a
        // NullPointerException rather than an assertion message.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (progress dialogs aside), or null; the dialog is dismissed. */
    protected static String dialogMessage() throws Exception {
        settle();
        Dialog d = null;
        // The loop keeps the last non-progress dialog in shown order, so an earlier alert still
        // open is not found if a later one was shown and closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!(shown instanceof ProgressDialog)) d = shown;
        }
        // Null both when no such dialog was ever shown and when the last one is already closed.
        if (d == null || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        d.dismiss();
        // A dialog without the standard message view also yields null.
        return m == null ? null : m.getText().toString();
    }

    /** For answer: close the alert without pressing any of its buttons. */
    protected static final int DISMISS = 0;

    /**
     * Waits for an alert (progress dialogs aside: the screen below may be loading again), presses its
     * button (DialogInterface.BUTTON_POSITIVE, ...) or, with DISMISS, dismisses it; returns its message.
     */
    protected static String answer(int which) throws Exception {
        settle();
        final AlertDialog[] d = new AlertDialog[1];
        until("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    // Keeps the last showing support AlertDialog in shown order; a platform
                    // android.app.AlertDialog does not match this type.
                    if (shown instanceof AlertDialog && shown.isShowing()) d[0] = (AlertDialog) shown;
                }
                return d[0] != null;
            }
        });
        // The message is read before any button is pressed, since the button's handler may close
        // the dialog or open another.
        TextView m = d[0].findViewById(android.R.id.message);
        String message = m == null ? null : m.getText().toString();
        // 0 cannot clash with a DialogInterface button constant, all of which are negative
        // (BUTTON_POSITIVE is -1), so it can mean dismiss.
        if (which == DISMISS) d[0].dismiss();
        else d[0].getButton(which).performClick();
        settle();
        return message;
    }

    /** Picks the option with the given label in the list dialog shown last. */
    protected static void pick(String option) throws Exception {
        settle();
        // Takes the latest dialog of any kind and casts it, so the last dialog shown must be a
        // support AlertDialog that has a list.
        AdapterView<?> list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Options are matched by each adapter item's toString, so the label must equal it
            // exactly.
            if (option.equals(list.getItemAtPosition(i).toString())) {
                // No row view is passed and the position also serves as the id the click listener
                // receives.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        fail(option + " not offered");
    }

    /** Fills a login form (the phone and password 123456) and submits it. */
    protected static void logIn(Fragment login, String phone) throws Exception {
        type(login, R.id.login_number, phone);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
    }

    /** Logs the user in from the launcher and returns the main activity, once it shows Home. */
    protected static Activity logIn(String phone) throws Exception {
        // The launcher opens the login activity and the login starts the main activity. The method
        // returns only after Home is shown there, so callers begin on Home.
        logIn(screen(launch(), LoginFragment.class), phone);
        Activity main = next();
        screen(main, HomeFragment.class);
        return main;
    }

    /** Clicks a row of the screen's row group (its R.id.ll_item where it has one), once the row is there. */
    protected static void clickRow(final Fragment f, final int listId, final int row) throws Exception {
        until("row " + row, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts direct children only, so listId must be a ViewGroup whose rows are its
                // own children, not an AdapterView.
                return ((ViewGroup) f.getView().findViewById(listId)).getChildCount() > row;
            }
        });
        View v = ((ViewGroup) f.getView().findViewById(listId)).getChildAt(row);
        // Rows holding an R.id.ll_item get the click on that view; other rows are clicked
        // themselves.
        View item = v.findViewById(R.id.ll_item);
        (item != null ? item : v).performClick();
        settle();
    }

    /** Clicks an item of the screen's list or grid (an AdapterView). */
    protected static void clickItem(Fragment f, int listId, int position) throws Exception {
        AdapterView<?> list = f.getView().findViewById(listId);
        // A new row view is made from the adapter to pass as the clicked view. Unlike rows, this
        // does not wait for data, so the position must already be in the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The texts of the rows' view with the given id, once the list (an AdapterView) has rows. */
    protected static List<String> rows(Fragment f, int listId, int textId) throws Exception {
        final AdapterView<?> list = f.getView().findViewById(listId);
        until("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits only for a first row, so rows an adapter adds after that point are not
                // read.
                return list.getAdapter().getCount() > 0;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convert view, so rows outside the
            // screen are read too, and textId must exist in every row.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Sends a call as the app does for the user logged in (ActionJob), e.g. to set up what a step needs. */
    protected static String post(String action, String body) throws Exception {
        // The response comes back as the raw string that execute returns; callers parse it
        // themselves.
        return ActionJob.newInstance(action, body).execute();
    }

    /** Leaves the app as the Home key does: every started activity is paused and stopped. */
    protected static void leaveApp() throws Exception {
        for (ActivityController<? extends Activity> c : started) {
            // Each recorded activity is paused and then stopped, in the order it was started.
            c.pause().stop();
        }
        settle();
    }

    protected static String str(int resId, Object... args) {
        // Formats like getString with arguments, so placeholders in the resource are filled from
        // args.
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }
}
