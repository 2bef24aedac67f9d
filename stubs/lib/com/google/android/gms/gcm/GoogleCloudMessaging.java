/*
 * Stand-in for Google Cloud Messaging (a remote service): registration gives this install's
 * registration id, made once and kept. Only the members the project calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context ioContext;

    private GoogleCloudMessaging(Context poContext) {
        ioContext = poContext.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context poContext) {
        return new GoogleCloudMessaging(poContext);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0)
            throw new IOException("MISSING_SENDER");
        SharedPreferences loPrefs = ioContext.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String lsId = loPrefs.getString("registration_id", "");
        if (lsId.equals("")) {
            // A local random id. GCM obtains one from Google's servers.
            lsId = "APA91" + UUID.randomUUID().toString().replace("-", "");
            loPrefs.edit().putString("registration_id", lsId).commit();
        }
        return lsId;
    }
}
