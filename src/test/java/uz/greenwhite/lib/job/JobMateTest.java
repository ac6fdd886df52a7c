/*
 * Drives JobMate from start to finish under Robolectric. A job runs off the test thread, its done
 * and always callbacks fire on the main thread, and a thrown exception reaches fail. A callback
 * added after settling fires at once, and stopListening drops the result of a job that is still
 * running. Because the main looper only runs when idled, settle polls and idles it until the
 * promise leaves state 1 or five seconds pass.
 */
package uz.greenwhite.lib.job;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobMateTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void jobRunsInBackgroundAndSettlesOnMainThread() throws Exception {
        JobMate jobMate = new JobMate();
        final Thread main = Thread.currentThread();
        // A one-element array lets the anonymous job hand its thread back to the test, since
        // captured locals must be final.
        final Thread[] jobThread = new Thread[1];
        Promise<String> ok = jobMate.execute(new ShortJob<String>() {
            @Override
            public String execute() {
                jobThread[0] = Thread.currentThread();
                return "result";
            }
        });
        ok.done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                // Under Robolectric the main looper runs on the test thread, so this checks that
                // callbacks are delivered on the main thread.
                assertSame(main, Thread.currentThread());
                events.add("done " + result);
            }
        }).always(new Promise.OnAlways<String>() {
            @Override
            public void onAlways(boolean success, String result, Throwable error) {
                events.add("always " + success);
            }
        });
        // The worker's result reaches the callbacks only through the main looper, so without
        // settle no callback would fire.
        settle(ok);

        final RuntimeException boom = new RuntimeException("boom");
        Promise<String> failed = jobMate.execute(new ShortJob<String>() {
            @Override
            public String execute() {
                throw boom;
            }
        });
        failed.done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                events.add("unexpected done");
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable error) {
                assertSame(boom, error);
                events.add("fail " + error.getMessage());
            }
        });

        settle(failed);
        assertNotSame(main, jobThread[0]);
        assertEquals(3, failed.getState());
        // done and always ran for ok before fail ran for failed. "unexpected done" is absent
        // because done is skipped on failure.
        assertEquals("[done result, always true, fail boom]", events.toString());

        // A callback added after settling runs at once.
        ok.done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                events.add("late " + result);
            }
        });
        // Index 3 follows the three earlier events. No idle runs before this check, so a late
        // callback must run synchronously inside done.
        assertEquals("late result", events.get(3));

        // After stopListening the result of a job that was still running is dropped.
        Promise<String> dropped = jobMate.execute(new ShortJob<String>() {
            @Override
            public String execute() throws Exception {
                Thread.sleep(100);
                return "dropped";
            }
        });
        jobMate.stopListening();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The 300 ms wait outlasts the job's 100 ms sleep, and idle runs anything that was posted.
        // A state still at 1, the value settle waits on, therefore shows the result was dropped.
        assertEquals(1, dropped.getState());
    }

    private static void settle(Promise<?> p) throws InterruptedException {
        // The five-second cap ends the loop if the promise never leaves state 1, so a stuck job
        // fails the assertions instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (p.getState() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
