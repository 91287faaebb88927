// Stand-in for org.webrtc.PeerConnection (native WebRTC for Android is not served here, and its
// native library cannot load on this machine). It keeps the offer/answer state machine: it writes
// offers and answers as SDP text for the local streams, gathers one host ICE candidate once a local
// description is set, and reports the signalling, gathering and connection states to the observer.
// When both descriptions are set and a remote candidate has arrived, the connection counts as up
// and the remote stream named in the remote SDP is reported. No media flows and no STUN or TURN
// server is asked, so the ICE servers go unused. Observers are called on the calling thread.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final AtomicInteger nextPort = new AtomicInteger(50000);

    private final Observer observer;
    private final List<MediaStream> localStreams = new LinkedList<>();
    private final List<IceCandidate> remoteCandidates = new LinkedList<>();
    private final long sessionId = System.nanoTime() & Long.MAX_VALUE;
    private final String iceUfrag = UUID.randomUUID().toString().substring(0, 8);
    private final String icePwd = UUID.randomUUID().toString().replace("-", "");
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED) return false;
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(constraints)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
            sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(constraints)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(true, sdp.type);
        if (next == null) {
            sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
            return;
        }
        localDescription = sdp;
        setSignalingState(next);
        sdpObserver.onSetSuccess();
        // Gathering runs only for the first local description this connection accepts. It yields
        // one loopback host candidate on the next port of a counter shared by all connections
        // (50000 for the first, 50001 for the next), where the library gathers the device's real
        // addresses.
        if (iceGatheringState == IceGatheringState.NEW) {
            iceGatheringState = IceGatheringState.GATHERING;
            observer.onIceGatheringChange(iceGatheringState);
            observer.onIceCandidate(new IceCandidate("audio", 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + nextPort.getAndIncrement() + " typ host generation 0 ufrag " + iceUfrag));
            iceGatheringState = IceGatheringState.COMPLETE;
            observer.onIceGatheringChange(iceGatheringState);
        }
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(false, sdp.type);
        if (next == null) {
            sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
            return;
        }
        remoteDescription = sdp;
        setSignalingState(next);
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** Refused (false) before a remote description is set or after close. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || signalingState == SignalingState.CLOSED) return false;
        remoteCandidates.add(candidate);
        connectIfReady();
        return true;
    }

    public void close() {
        if (signalingState == SignalingState.CLOSED) return;
        setSignalingState(SignalingState.CLOSED);
        iceConnectionState = IceConnectionState.CLOSED;
        observer.onIceConnectionChange(iceConnectionState);
        localStreams.clear();
        remoteCandidates.clear();
    }

    /** The signalling state a description of this type leads to from the current one, or null. */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState s = signalingState;
        switch (type) {
            case OFFER:
                if (local && (s == SignalingState.STABLE || s == SignalingState.HAVE_LOCAL_OFFER)) return SignalingState.HAVE_LOCAL_OFFER;
                if (!local && (s == SignalingState.STABLE || s == SignalingState.HAVE_REMOTE_OFFER)) return SignalingState.HAVE_REMOTE_OFFER;
                return null;
            case PRANSWER:
                if (local && (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER)) return SignalingState.HAVE_LOCAL_PRANSWER;
                if (!local && (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER)) return SignalingState.HAVE_REMOTE_PRANSWER;
                return null;
            default:
                if (local && (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER)) return SignalingState.STABLE;
                if (!local && (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER)) return SignalingState.STABLE;
                return null;
        }
    }

    private void setSignalingState(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /** Both descriptions set and a remote candidate known: checking, connected, remote stream. */
    private void connectIfReady() {
        // No connectivity checks are made: the candidates' contents are never read. The state
        // jumps from NEW through CHECKING to CONNECTED within one call, once per connection, and
        // never again after close has set it to CLOSED.
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || remoteCandidates.isEmpty()) {
            return;
        }
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(iceConnectionState);
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(iceConnectionState);
        // The library reports remote streams while it applies the remote description. Here the
        // stream comes only once ICE counts as connected, and it holds no tracks.
        observer.onAddStream(new MediaStream(remoteStreamLabel(remoteDescription.description)));
    }

    /** The stream named by the SDP's "a=msid-semantic: WMS" line, or "default" when it names none. */
    private static String remoteStreamLabel(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=msid-semantic: WMS ")) {
                String[] labels = line.substring("a=msid-semantic: WMS ".length()).trim().split(" ");
                if (labels[0].length() > 0) return labels[0];
            }
        }
        return "default";
    }

    /** One audio section: sends if a local stream has audio, receives unless told not to. */
    private String writeSdp(MediaConstraints constraints) {
        boolean send = false;
        StringBuilder streams = new StringBuilder();
        StringBuilder ssrcs = new StringBuilder();
        long ssrc = sessionId % 4000000000L;
        for (MediaStream stream : localStreams) {
            streams.append(' ').append(stream.label);
            for (AudioTrack track : stream.audioTracks) {
                send = true;
                ssrc++;
                ssrcs.append("a=ssrc:").append(ssrc).append(" msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
        }
        // Only OfferToReceiveAudio is read from the constraints. The text also has no fingerprint
        // or DTLS setup lines, which the library's SDP carries.
        boolean receive = !"false".equals(constraints.get("OfferToReceiveAudio"));
        String direction = send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
        return "v=0\r\n"
                + "o=- " + sessionId + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE audio\r\n"
                + "a=msid-semantic: WMS" + streams + "\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + iceUfrag + "\r\n"
                + "a=ice-pwd:" + icePwd + "\r\n"
                + "a=mid:audio\r\n"
                + "a=" + direction + "\r\n"
                + "a=rtcp-mux\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + ssrcs;
    }
}
