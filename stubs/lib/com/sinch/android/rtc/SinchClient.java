/*
 * Stand-in for the Sinch calling SDK (a calling service): a local switchboard that connects the
 * clients of this process by user id, so a second client can play the other party. Only what
 * SinchService, the map and ActRecepcionLlamada use.
 */
package com.sinch.android.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sinch.android.rtc.calling.CallClient;

import java.util.HashMap;
import java.util.Map;

public class SinchClient {

    private static final Map<String, SinchClient> ioConectados = new HashMap<String, SinchClient>();

    private final Context ioContext;
    private final String isUserId;
    private final CallClient ioCallClient;

    public SinchClient(Context poContext, String psUserId) {
        ioContext = poContext.getApplicationContext();
        isUserId = psUserId;
        ioCallClient = new CallClient(this);
    }

    public String getUserId() {
        return isUserId;
    }

    public CallClient getCallClient() {
        return ioCallClient;
    }

    /**
     * Registers at once, unlike the SDK's asynchronous start; a later client with this user id
     * replaces it.
     */
    public void start() {
        synchronized (ioConectados) {
            ioConectados.put(isUserId, this);
        }
    }

    public boolean isStarted() {
        synchronized (ioConectados) {
            return ioConectados.get(isUserId) == this;
        }
    }

    public void terminate() {
        synchronized (ioConectados) {
            ioConectados.remove(isUserId);
        }
    }

    /** The started client of a user, null when that user is not connected. */
    public static SinchClient find(String psUserId) {
        synchronized (ioConectados) {
            return ioConectados.get(psUserId);
        }
    }

    /** Calls need the microphone. */
    public void checkAudioPermission() {
        if (ioContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            throw new MissingPermissionException(Manifest.permission.RECORD_AUDIO);
    }
}
