/*
 * Holds the outcome of asynchronous work as a one-way state machine. It starts pending and moves
 * only once, either to resolved with a result or to rejected with an error, and then calls
 * notifyCallbacks from PromiseTemplate. promise() hands out a view that can read the state and add
 * callbacks but cannot resolve or reject.
 */
package uz.greenwhite.lib.job;

import uz.greenwhite.lib.job.internal.PromiseTemplate;

public class Deferred<R> extends PromiseTemplate<R> {
    // 1 - pending, 2 - resolved, 3 - rejected
    private int state = 1;
    private R result;
    private Throwable error;

    @Override
    public int getState() {
        return state;
    }

    @Override
    public R getResult() {
        // Reading the result while pending or after rejection throws IllegalStateException.
        if (state != 2) throw new IllegalStateException();
        return result;
    }

    @Override
    public Throwable getError() {
        if (state != 3) throw new IllegalStateException();
        return error;
    }

    public void resolve(R result) {
        // A second resolve or reject throws, so the outcome can be set only once.
        if (state != 1) throw new IllegalStateException();
        // State and value are stored before notifyCallbacks, so a callback that calls getResult
        // gets the result.
        state = 2;
        this.result = result;
        notifyCallbacks();
    }

    public void reject(Throwable error) {
        if (state != 1) throw new IllegalStateException();
        state = 3;
        this.error = error;
        notifyCallbacks();
    }

    public Promise<R> promise() {
        // Every method forwards to the enclosing Deferred. The chaining methods return this view,
        // not the Deferred.
        return new Promise<R>() {
            @Override
            public int getState() {
                return Deferred.this.getState();
            }

            @Override
            public R getResult() {
                return Deferred.this.getResult();
            }

            @Override
            public Throwable getError() {
                return Deferred.this.getError();
            }

            @Override
            public Promise<R> done(OnDone<R> callback) {
                Deferred.this.done(callback);
                return this;
            }

            @Override
            public Promise<R> fail(OnFail callback) {
                Deferred.this.fail(callback);
                return this;
            }

            @Override
            public Promise<R> always(OnAlways<R> callback) {
                Deferred.this.always(callback);
                return this;
            }
        };
    }

}
