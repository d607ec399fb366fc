// Stand-in for Media3's LoadControl.Parameters (androidx.media3.exoplayer.LoadControl.Parameters), imported here as
// app.player.LoadParams (playing = rebuffering, as the caller uses it).
package app.player;

public class LoadParams {
    public final app.source.Patterns mediaPeriodId;
    public final long positionUs;
    public final long bufferedUs;
    public final float playbackSpeed;
    public final boolean playWhenReady;
    public final boolean playing;
    public final long targetLiveOffsetUs;

    public LoadParams(app.source.Patterns mediaPeriodId, long positionUs, long bufferedUs, float playbackSpeed,
                      boolean playWhenReady, boolean rebuffering, long targetLiveOffsetUs) {
        this.mediaPeriodId = mediaPeriodId;
        this.positionUs = positionUs;
        this.bufferedUs = bufferedUs;
        this.playbackSpeed = playbackSpeed;
        this.playWhenReady = playWhenReady;
        this.playing = rebuffering;
        this.targetLiveOffsetUs = targetLiveOffsetUs;
    }
}
