/*
 * Application subclass that, when the process starts, stores itself in a static field and sets up
 * process-wide services: the Gateway, background jobs, HTTPS defaults, an image loader and
 * analytics. Other code reaches the application context through getInstance and getContext; until
 * onCreate has run, getInstance returns null and getContext throws a NullPointerException.
 * logEvent forwards analytics events to Mold with the application context. nukeNetwork changes
 * static HttpURLConnection and HttpsURLConnection defaults, so it affects every connection opened
 * later in the process, not only this class's own.
 */
package uz.greenwhite.esavdo;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.MyActivityLifecycleCallbacks;
import uz.greenwhite.lib.GWSLOG;
import uz.greenwhite.lib.job.JobApi;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.CharSequenceUtil;

public class ESavdoApp extends Application {

    public static final String TAG = "eSavdo.uz";

    private static ESavdoApp instance;

    public static ESavdoApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate so that getContext already works for any code reached from the
        // calls that follow.
        instance = this;

        Gateway.instance.init(this);
        JobApi.runJobWithProgressInService(this);

        nukeNetwork();

        // Every Picasso request that has a URI is rewritten through Const.server, so the
        // esavdo.server system property redirects image loads too; requests built from a resource
        // id have a null URI and pass through unchanged.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .memoryCache(new LruCache(this))
                .requestTransformer(new Picasso.RequestTransformer() {
                    @Override
                    public Request transformRequest(Request request) {
                        return request.uri == null ? request : request.buildUpon()
                                .setUri(Uri.parse(Const.server(request.uri.toString()))).build();
                    }
                })
                .build());

        Mold.initAmplitude(this);
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> eventProperties) {
        Mold.logEvent(getContext(), event, eventProperties);
    }

    public static void nukeNetwork() {
        // This is a JVM-wide static switch: no HttpURLConnection created afterwards follows
        // redirects automatically.
        HttpURLConnection.setFollowRedirects(false);
        nuke();
    }

    public static void nuke() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers and trust managers make the context fall back to the platform
            // defaults.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // The platform verifier is captured before it is replaced, so the new verifier can
            // delegate to it instead of calling itself.
            final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Only hosts that contain one of these fragments and pass the platform check are accepted
                    return (CharSequenceUtil.containsIgnoreCase(hostname, "clients4.google.com")
                            || CharSequenceUtil.containsIgnoreCase(hostname, "appsflyer")
                            || CharSequenceUtil.containsIgnoreCase(hostname, "shop.example"))
                            && platformVerifier.verify(hostname, session);
                }
            });
        } catch (Exception e) {
            // Failures are only logged, so startup continues with whatever defaults had been set
            // before the exception.
            GWSLOG.log(e);
        }
    }
}
