/*
 * Callback bookkeeping for a Promise: subclasses supply state, result and error and trigger
 * notifyCallbacks when they settle. done, fail and always all share one list and one dispatcher.
 */
package uz.greenwhite.lib.job.internal;

import java.util.ArrayList;

import uz.greenwhite.lib.job.Promise;

/**
 * Keeps the callbacks in registration order and runs them when the promise settles; a callback
 * registered after that runs at once.
 */
public abstract class PromiseTemplate<R> extends Promise<R> {

    private final ArrayList<Object> callbacks = new ArrayList<Object>();

    @Override
    public Promise<R> done(OnDone<R> callback) {
        register(callback);
        return this;
    }

    @Override
    public Promise<R> fail(OnFail callback) {
        register(callback);
        return this;
    }

    @Override
    public Promise<R> always(OnAlways<R> callback) {
        register(callback);
        return this;
    }

    private void register(Object callback) {
        // State 1 is pending. In any other state the callback runs now, with the settled values.
        if (getState() == 1) {
            callbacks.add(callback);
        } else {
            call(callback);
        }
    }

    /**
     * Called once, right after the state changed from pending.
     */
    protected void notifyCallbacks() {
        // Copying and clearing first leaves the list empty before any callback runs, so each
        // queued callback runs at most once.
        ArrayList<Object> list = new ArrayList<Object>(callbacks);
        callbacks.clear();
        for (Object callback : list) {
            call(callback);
        }
    }

    @SuppressWarnings("unchecked")
    private void call(Object callback) {
        // Any state other than 2 counts as failure. Example: a rejected promise gives an OnAlways
        // the call onAlways(false, null, error) and skips its OnDone callbacks.
        boolean success = getState() == 2;
        if (callback instanceof OnDone) {
            if (success) ((OnDone<R>) callback).onDone(getResult());
        } else if (callback instanceof OnFail) {
            if (!success) ((OnFail) callback).onFail(getError());
        } else {
            OnAlways<R> onAlways = (OnAlways<R>) callback;
            if (success) {
                onAlways.onAlways(true, getResult(), null);
            } else {
                onAlways.onAlways(false, null, getError());
            }
        }
    }
}
