/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging from Google Play services
 * (play-services-gcm), which no package registry this build uses serves. It holds only what the
 * app calls. No push service is rebuilt: register makes a registration token locally from the
 * sender ids and the app's package name, without any network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns at once; package "p" with ids "1" and "2" gives "p:1,2". The real register blocks on
     * a network call and can fail with IOException.
     */
    public String register(String... senderIds) throws IOException {
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
