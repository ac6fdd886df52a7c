/*
 * register installs a new handler that wraps whichever default handler was set before, so repeated
 * calls form a chain in which the newest onError runs first.
 */
package uz.greenwhite.lib;

/**
 * Default uncaught-exception handler: reports the error, then hands it to the previous handler.
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface OnError {
        void onError(Throwable e);
    }

    public static void register(OnError onError) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ThreadExceptionHandler(onError, previous));
    }

    private final OnError onError;
    private final Thread.UncaughtExceptionHandler previous;

    private ThreadExceptionHandler(OnError onError, Thread.UncaughtExceptionHandler previous) {
        this.onError = onError;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // onError runs before the previous handler, and if onError throws, the previous handler is
        // not reached.
        onError.onError(e);
        // With no earlier default handler, only onError runs.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
