// Stand-in for Media3's MediaClock (androidx.media3.exoplayer.MediaClock), imported here as app.player.Renderer:
// what an audio renderer returns from getMediaClock.
package app.player;

public interface Renderer {
    long getPositionUs();

    app.format.PlaybackParameters getPlaybackParameters();

    void setPlaybackParameters(app.format.PlaybackParameters playbackParameters);

    default boolean hasSkippedSilenceSinceLastCall() {
        return false;
    }
}
