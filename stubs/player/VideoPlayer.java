// Stand-in for Media3's ExoPlayer as the first commit's player.VideoPlayer: the playback-speed and
// track-parameter part of the player. app.player.Player extends it and holds the state.
package player;

public abstract class VideoPlayer {
    /** Read as playbackInfo.parameters: the current playback parameters. */
    public static final class PlaybackInfo {
        public volatile media.PlaybackRate parameters = new media.PlaybackRate(1f, 1f);
    }

    public final PlaybackInfo playbackInfo = new PlaybackInfo();

    public abstract tracks.TrackParams getTrackParams();

    public abstract void setTrackParams(tracks.TrackParams params);

    /** Brings playbackInfo up to date with calls made so far (verifyApplicationThread in Media3). */
    public abstract void applyPending();

    public abstract void setPlaybackParameters(media.PlaybackRate parameters);
}
