/*
 * Stand-in for the legacy GCM client library (a remote service): keeps whether the app told its
 * server the registration id.
 */
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar {

    public static void setRegisteredOnServer(Context poContext, boolean pbRegistrado) {
        poContext.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE).edit()
                .putBoolean("onServer", pbRegistrado).commit();
    }
}
