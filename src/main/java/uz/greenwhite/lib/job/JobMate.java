/*
 * Starts jobs through the shared Manager and tags the ones it starts with a private object, so a
 * single stopListening call detaches them together. Each short job gets a fresh Deferred, and a
 * failure is logged as an event before callers see the promise outcome.
 */
package uz.greenwhite.lib.job;

import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.lib.job.internal.Manager;
import uz.greenwhite.lib.mold.Mold;

public class JobMate {
    /**
     * A new Object per JobMate, so tags compare by identity and never collide between instances.
     */
    private final Object TAG = new Object();

    public <P> void execute(LongJob<P> job) {
        Manager.getInstance().execute(job);
    }

    public <R> Promise<R> execute(final ShortJob<R> job) {
        Deferred<R> deferred = new Deferred<R>();
        Manager.getInstance().execute(job, deferred, TAG);
        // Attached to every short job, so failures are logged whatever callbacks the caller adds.
        // Any exception thrown while building or logging the event is caught and printed, so it
        // does not escape the callback.
        deferred.always(new Promise.OnAlways<R>() {
            @Override
            public void onAlways(boolean success, R result, Throwable error) {
                if (!success) {
                    try{
                        Map<String, String> map = new HashMap<>();
                        map.put("Cause", error.getLocalizedMessage());
                        Mold.logEvent(null,"Errors-Server error", map);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        return deferred.promise();
    }

    public void stopListening() {
        Manager.getInstance().stopListening(TAG);
    }

    public <P> void listenKey(String key, LongJobListener<P> listener) {
        Manager.getInstance().listenKey(key, listener, TAG);
    }

}
