/*
 * Stand-in for the Sinch calling SDK (a calling service): a local switchboard that connects the
 * clients of this process by user id, so a second client can play the other party. Only what
 * SinchService, the map and ActRecepcionLlamada use.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.SinchClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallClient {

    private final SinchClient ioClient;
    private final Map<String, Call> ioCalls = new HashMap<String, Call>();
    private final List<CallClientListener> ioListeners = new ArrayList<CallClientListener>();

    public CallClient(SinchClient poClient) {
        ioClient = poClient;
    }

    public void addCallClientListener(CallClientListener poListener) {
        ioListeners.add(poListener);
    }

    /** Rings the user's started client; the call fails when that user is not connected. */
    public Call callUser(String psUserId) {
        ioClient.checkAudioPermission();
        final Call[] laLados = Call.crear(ioClient.getUserId(), psUserId);
        ioCalls.put(laLados[0].getCallId(), laLados[0]);
        final SinchClient loDestino = SinchClient.find(psUserId);
        if (loDestino == null) {
            laLados[0].terminar(CallEndCause.FAILURE);
            return laLados[0];
        }
        final CallClient loOtro = loDestino.getCallClient();
        loOtro.ioCalls.put(laLados[1].getCallId(), laLados[1]);
        laLados[0].cambiar(CallState.PROGRESSING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (CallClientListener loListener : new ArrayList<CallClientListener>(loOtro.ioListeners))
                    loListener.onIncomingCall(loOtro, laLados[1]);
            }
        });
        return laLados[0];
    }

    /** The call of this client with that id, null when unknown. */
    public Call getCall(String psCallId) {
        return ioCalls.get(psCallId);
    }
}
