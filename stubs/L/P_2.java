// Stand-in for Media3's Player.Listener (androidx.media3.common.Player.Listener), referenced here as L.P_2.
// Every callback has an empty default; the player calls them on the main looper.
package L;

public interface P_2 {
    default void onEvents(S_2 player, O_2 events) {}

    default void onTimelineChanged(X_2 timeline, int reason) {}

    default void onMediaItemTransition(D_2 mediaItem, int reason) {}

    default void onTracksChanged(e0_2 tracks) {}

    default void onIsLoadingChanged(boolean isLoading) {}

    default void onPlaybackStateChanged(int playbackState) {}

    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

    default void onIsPlayingChanged(boolean isPlaying) {}

    default void onPlayerError(L_2 error) {}

    default void onPositionDiscontinuity(Q_2 oldPosition, Q_2 newPosition, int reason) {}

    default void onRenderedFirstFrame() {}

    default void onCues(N.c_2 cueGroup) {}

    default void onRepeatModeChanged(int repeatMode) {}

    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
}
