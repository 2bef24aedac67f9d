/*
 * Stand-in for the Sinch calling SDK (a calling service): a local switchboard that connects the
 * clients of this process by user id, so a second client can play the other party. Only what
 * SinchService, the map and ActRecepcionLlamada use.
 */
package com.sinch.android.rtc.calling;

public class CallDetails {

    CallEndCause ioEndCause = CallEndCause.NONE;
    long ilStartedTime = System.currentTimeMillis();
    long ilEstablishedTime;
    long ilEndedTime;

    public CallEndCause getEndCause() {
        return ioEndCause;
    }

    @Override
    public String toString() {
        return "CallDetails[endCause=" + ioEndCause + ", started=" + ilStartedTime + ", established="
                + ilEstablishedTime + ", ended=" + ilEndedTime + "]";
    }
}
