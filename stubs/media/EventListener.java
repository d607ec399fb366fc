// Stand-in for Media3's Player.Listener, imported here as media.EventListener. Every callback has an empty
// default; the player calls them on the main looper.
package media;

public interface EventListener {
    default void onTimelineChanged(TimerHandle timeline, int reason) {}

    default void onMediaItemTransition(LoadResult mediaItem, int reason) {}

    default void onTracksChanged(TrackInfo tracks) {}

    default void onIsLoadingChanged(boolean isLoading) {}

    default void onPlaybackStateChanged(int playbackState) {}

    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

    default void onIsPlayingChanged(boolean isPlaying) {}

    default void onPlayerError(MediaError error) {}

    default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}

    default void onRenderedFirstFrame() {}

    default void onCues(text.CueGroup cueGroup) {}
}
