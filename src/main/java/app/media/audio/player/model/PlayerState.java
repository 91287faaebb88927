/*
 * Plain mutable holder: every field is public and unchecked and setUrl is the only method, so
 * nothing ties position to startPosition; callers keep the values consistent themselves.
 */
package app.media.audio.player.model;

/**
 * Playback state of one voice message on the conversation's shared player: whether it plays, the
 * position reached (ms), the position to resume from (ms) and the address it streams from.
 */
public final class PlayerState {
    public boolean isPlaying;
    public int position;
    public int startPosition;
    public String url;

    public PlayerState(boolean isPlaying, int position, int startPosition, String url) {
        this.isPlaying = isPlaying;
        this.position = position;
        this.startPosition = startPosition;
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
