/*
 * Stand-in for the legacy GCM client library (a remote service): an IntentService that hands
 * Google's intents to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * The sender ids are ignored in this stub, whereas the GCM library's constructor keeps them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent poIntent) {
        Context loContext = getApplicationContext();
        if (ACTION_RECEIVE.equals(poIntent.getAction())) {
            onMessage(loContext, poIntent);
        } else if (ACTION_REGISTRATION.equals(poIntent.getAction())) {
            if (poIntent.getStringExtra("error") != null)
                onError(loContext, poIntent.getStringExtra("error"));
            else if (poIntent.getStringExtra("unregistered") != null)
                onUnregistered(loContext, poIntent.getStringExtra("unregistered"));
            else
                onRegistered(loContext, poIntent.getStringExtra("registration_id"));
        }
    }

    protected abstract void onMessage(Context poContext, Intent poIntent);

    protected abstract void onError(Context poContext, String psErrorId);

    protected abstract void onRegistered(Context poContext, String psRegistrationId);

    protected abstract void onUnregistered(Context poContext, String psRegistrationId);
}
