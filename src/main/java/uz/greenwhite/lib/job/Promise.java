/*
 * Public face of a job result: callers read the state, result and error, and register done, fail
 * or always callbacks. PromiseTemplate supplies the callback handling.
 */
package uz.greenwhite.lib.job;

/**
 * Result of a job that settles later: state 1 - pending, 2 - resolved, 3 - rejected. The
 * registration methods return a promise so that calls chain.
 */
public abstract class Promise<R> {

    public interface OnDone<R> {
        void onDone(R result);
    }

    public interface OnFail {
        void onFail(Throwable error);
    }

    public interface OnAlways<R> {
        /**
         * success tells which of result and error is meaningful; PromiseTemplate passes null for
         * the other one.
         */
        void onAlways(boolean success, R result, Throwable error);
    }

    public abstract int getState();

    public abstract R getResult();

    public abstract Throwable getError();

    public abstract Promise<R> done(OnDone<R> callback);

    public abstract Promise<R> fail(OnFail callback);

    public abstract Promise<R> always(OnAlways<R> callback);
}
