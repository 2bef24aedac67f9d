/*
 * Stand-in for the Sinch calling SDK (a calling service): a local switchboard that connects the
 * clients of this process by user id, so a second client can play the other party. Only what
 * SinchService, the map and ActRecepcionLlamada use.
 */
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.PushPair;

import java.util.List;

public interface CallListener {
    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);

    void onShouldSendPushNotification(Call call, List<PushPair> pushPairs);
}
