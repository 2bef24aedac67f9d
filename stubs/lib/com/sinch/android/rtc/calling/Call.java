/*
 * Stand-in for the Sinch calling SDK (a calling service): a local switchboard that connects the
 * clients of this process by user id, so a second client can play the other party. Only what
 * SinchService, the map and ActRecepcionLlamada use.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One side of a call. Both sides share the call's id, state and details; listeners hear of each
 * change on the main thread, after the call that made it returns.
 */
public class Call {

    private static final Handler ioMain = new Handler(Looper.getMainLooper());

    private final String isCallId;
    private final String isRemoteUserId;
    private final boolean ibEntrante;
    private final List<CallListener> ioListeners = new ArrayList<CallListener>();
    private Call ioOtroLado;
    private CallState ioState = CallState.INITIATING;
    private CallDetails ioDetails = new CallDetails();

    private Call(String psCallId, String psRemoteUserId, boolean pbEntrante) {
        isCallId = psCallId;
        isRemoteUserId = psRemoteUserId;
        ibEntrante = pbEntrante;
    }

    /** The caller's side and the callee's side of a new call, joined. */
    static Call[] crear(String psCaller, String psCallee) {
        String lsId = UUID.randomUUID().toString();
        Call loSaliente = new Call(lsId, psCallee, false);
        Call loEntrante = new Call(lsId, psCaller, true);
        loSaliente.ioOtroLado = loEntrante;
        loEntrante.ioOtroLado = loSaliente;
        loEntrante.ioDetails = loSaliente.ioDetails;
        return new Call[] { loSaliente, loEntrante };
    }

    public String getCallId() {
        return isCallId;
    }

    public String getRemoteUserId() {
        return isRemoteUserId;
    }

    public CallState getState() {
        return ioState;
    }

    public CallDetails getDetails() {
        return ioDetails;
    }

    public void addCallListener(CallListener poListener) {
        synchronized (ioListeners) {
            ioListeners.add(poListener);
        }
    }

    /** Only the callee answers; both sides are then established. */
    public void answer() {
        if (!ibEntrante || ioState != CallState.PROGRESSING)
            return;
        ioDetails.ilEstablishedTime = System.currentTimeMillis();
        cambiar(CallState.ESTABLISHED);
    }

    /** Ends both sides: a refusal before answering, a cancel by the caller, else a hang-up. */
    public void hangup() {
        if (ioState == CallState.ENDED)
            return;
        if (ioState == CallState.ESTABLISHED)
            terminar(CallEndCause.HUNG_UP);
        else
            terminar(ibEntrante ? CallEndCause.DENIED : CallEndCause.CANCELED);
    }

    void terminar(CallEndCause poCausa) {
        ioDetails.ioEndCause = poCausa;
        ioDetails.ilEndedTime = System.currentTimeMillis();
        cambiar(CallState.ENDED);
    }

    void cambiar(CallState poState) {
        for (final Call loLado : new Call[] { this, ioOtroLado }) {
            if (loLado == null)
                continue;
            loLado.ioState = poState;
            final CallState loState = poState;
            ioMain.post(new Runnable() {
                public void run() {
                    loLado.avisar(loState);
                }
            });
        }
    }

    private void avisar(CallState poState) {
        List<CallListener> loListeners;
        synchronized (ioListeners) {
            loListeners = new ArrayList<CallListener>(ioListeners);
        }
        for (CallListener loListener : loListeners) {
            if (poState == CallState.PROGRESSING)
                loListener.onCallProgressing(this);
            else if (poState == CallState.ESTABLISHED)
                loListener.onCallEstablished(this);
            else if (poState == CallState.ENDED)
                loListener.onCallEnded(this);
        }
    }
}
