// Stand-in for org.webrtc.AudioTrack (native WebRTC for Android is not served here): an audio
// track with an id, fed by an AudioSource. It carries no media.
package org.webrtc;

public class AudioTrack {
    final String id;
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        this.id = id;
        this.source = source;
    }
}
