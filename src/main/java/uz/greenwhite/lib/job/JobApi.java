/*
 * Runs ShortJobs through Manager under one shared tag and returns their promises; it also stores a
 * context the app passes in.
 */
package uz.greenwhite.lib.job;

import android.content.Context;

import uz.greenwhite.lib.job.internal.Manager;

/**
 * Runs jobs that no JobMate owns, so no stopListening detaches them.
 */
public class JobApi {

    // Never passed to stopListening.
    private static final Object TAG = new Object();

    /**
     * Null until runJobWithProgressInService is called.
     */
    private static Context context;

    /**
     * Runs the job in the background; the promise settles on the main thread.
     */
    public static <R> Promise<R> execute(ShortJob<R> job) {
        Deferred<R> deferred = new Deferred<R>();
        // All JobApi jobs share TAG, so Manager keeps their deliveries in one pending list.
        Manager.getInstance().execute(job, deferred, TAG);
        return deferred.promise();
    }

    /**
     * Keeps the application context for the job runner.
     */
    public static void runJobWithProgressInService(Context context) {
        JobApi.context = context;
    }
}
