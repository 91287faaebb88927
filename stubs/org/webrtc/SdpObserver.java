// Stand-in for org.webrtc.SdpObserver (native WebRTC for Android is not served here): told the
// outcome of creating and of setting a session description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
