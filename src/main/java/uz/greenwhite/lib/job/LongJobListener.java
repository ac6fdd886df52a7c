/*
 * Receives a long job's start, each progress value, and its stop along with a Throwable.
 */
package uz.greenwhite.lib.job;

public interface LongJobListener<P> {
    void onStart();

    void onProgress(P progress);

    void onStop(Throwable th);
}
