// Stand-in for Media3's LoadingInfo (androidx.media3.exoplayer.LoadingInfo), imported here as app.player.LoadingInfo.
package app.player;

public class LoadingInfo {
    public final long playbackPositionUs;
    public final float playbackSpeed;
    public final long lastRebufferRealtimeMs;

    public LoadingInfo(long playbackPositionUs, float playbackSpeed, long lastRebufferRealtimeMs) {
        this.playbackPositionUs = playbackPositionUs;
        this.playbackSpeed = playbackSpeed;
        this.lastRebufferRealtimeMs = lastRebufferRealtimeMs;
    }
}
