/*
 * Stand-in for the legacy GCM client library (a remote service): the receiver the manifest
 * declares, which passes Google's intents to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context poContext, Intent poIntent) {
        // Takes no wake lock, unlike GCM's.
        poIntent.setClassName(poContext.getPackageName(), poContext.getPackageName() + ".GCMIntentService");
        poContext.startService(poIntent);
    }
}
