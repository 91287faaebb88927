// Stand-in for org.webrtc.PeerConnectionFactory (native WebRTC for Android is not served here,
// and its native library cannot load on this machine): makes the local stream, audio source and
// track, and the peer connections. No device audio is opened.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    private static boolean initialized;

    /** Nothing native to load; remembers that the app has initialized the library. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration) {
        initialized = true;
        return true;
    }

    public PeerConnectionFactory() {
        if (!initialized) {
            throw new IllegalStateException("initializeAndroidGlobals was not called");
        }
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /**
     * The constraints are ignored, whereas the library applies audio-processing keys such as echo
     * cancellation to the new source.
     */
    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer);
    }
}
