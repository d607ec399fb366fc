// Stand-in for Media3's Player.Listener, imported here as app.media.PlayerListener. Every callback has an empty
// default; the player calls them on the main looper.
package app.media;

public interface PlayerListener {
    default void onPlaybackStateChanged(int playbackState) {}

    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

    default void onIsPlayingChanged(boolean isPlaying) {}

    default void onPlayerError(MediaError error) {}

    default void onRenderedFirstFrame() {}
}
