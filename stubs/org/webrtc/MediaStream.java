// Stand-in for org.webrtc.MediaStream (native WebRTC for Android is not served here): a labelled
// set of audio tracks. It carries no media.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {
    final String label;
    final List<AudioTrack> audioTracks = new LinkedList<>();

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }
}
