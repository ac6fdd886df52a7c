/*
 * Each short job gets a Delivery, which is filed under its tag before the job is submitted. The
 * worker thread stores the result or error in it and posts it to the main looper. There it settles
 * its Deferred only if it can still remove itself from the pending map, so stopListening turns
 * every delivery under that tag into a no-op. Long jobs are not supported.
 */
package uz.greenwhite.lib.job.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.job.Deferred;
import uz.greenwhite.lib.job.LongJob;
import uz.greenwhite.lib.job.LongJobListener;
import uz.greenwhite.lib.job.ShortJob;

/**
 * Runs short jobs on a background executor and settles their Deferred on the main thread, unless
 * the listeners of the job's tag were stopped first.
 */
public class Manager {

    private static final Manager INSTANCE = new Manager();

    public static Manager getInstance() {
        return INSTANCE;
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();

    // Pending deliveries by tag; touched only under the lock.
    private final HashMap<Object, ArrayList<Delivery<?>>> pending = new HashMap<Object, ArrayList<Delivery<?>>>();

    private Manager() {
    }

    public <R> void execute(final ShortJob<R> job, Deferred<R> deferred, Object tag) {
        final Delivery<R> delivery = new Delivery<R>(deferred, tag);
        // Registering before submitting means a job that ends at once still finds its delivery in
        // the map; otherwise run() could find no entry and drop the result.
        synchronized (pending) {
            ArrayList<Delivery<?>> list = pending.get(tag);
            if (list == null) {
                list = new ArrayList<Delivery<?>>();
                pending.put(tag, list);
            }
            list.add(delivery);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    delivery.result = job.execute();
                } catch (Throwable e) {
                    delivery.error = e;
                }
                new Handler(Looper.getMainLooper()).post(delivery);
            }
        });
    }

    /**
     * Drops the whole list, so deliveries still running or posted find nothing in remove() and
     * their promises stay pending. A later execute with the same tag starts a new list.
     */
    public void stopListening(Object tag) {
        synchronized (pending) {
            pending.remove(tag);
        }
    }

    /**
     * LongJob has no members to run, so no long job can be executed.
     */
    public <P> void execute(LongJob<P> job) {
        throw AppError.Unsupported();
    }

    /**
     * No long job is ever executed, so there is no key to listen to.
     */
    public <P> void listenKey(String key, LongJobListener<P> listener, Object tag) {
        throw AppError.Unsupported();
    }

    private boolean remove(Delivery<?> delivery) {
        synchronized (pending) {
            ArrayList<Delivery<?>> list = pending.get(delivery.tag);
            // ArrayList.remove uses equals, which Delivery does not override, so only this very
            // instance matches. An empty list is dropped so that idle tags leave no entry.
            if (list == null || !list.remove(delivery)) return false;
            if (list.isEmpty()) pending.remove(delivery.tag);
            return true;
        }
    }

    private class Delivery<R> implements Runnable {
        final Deferred<R> deferred;
        final Object tag;
        /**
         * volatile because these are written on a worker thread and read on the main thread.
         */
        volatile R result;
        volatile Throwable error;

        Delivery(Deferred<R> deferred, Object tag) {
            this.deferred = deferred;
            this.tag = tag;
        }

        /**
         * On the main thread: settles the Deferred once, if its tag was not stopped meanwhile.
         */
        @Override
        public void run() {
            if (!remove(this)) return;
            // A null error means the job returned normally, so a null result still resolves.
            if (error == null) {
                deferred.resolve(result);
            } else {
                deferred.reject(error);
            }
        }
    }
}
