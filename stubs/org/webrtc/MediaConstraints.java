// Stand-in for org.webrtc.MediaConstraints (native WebRTC for Android is not served here): the
// mandatory and optional key/value constraints of an offer, answer or source.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();

    /** The value of a mandatory constraint, else of an optional one, else null. */
    String get(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.key.equals(key)) return pair.value;
        }
        for (KeyValuePair pair : optional) {
            if (pair.key.equals(key)) return pair.value;
        }
        return null;
    }
}
