// Stand-in for org.webrtc.DataChannel (native WebRTC for Android is not served here). The app
// opens no data channel; the type exists for PeerConnection.Observer.onDataChannel.
package org.webrtc;

public class DataChannel {
}
