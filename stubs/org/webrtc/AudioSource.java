// Stand-in for org.webrtc.AudioSource (native WebRTC for Android is not served here): the source
// of the local audio track. There is no microphone capture; it only exists to be handed around.
package org.webrtc;

public class AudioSource {
}
