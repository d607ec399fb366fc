// Stand-in for Media3's SequenceableLoader (androidx.media3.exoplayer.source.SequenceableLoader), imported here as
// app.source.EpgLoader; app.source.MediaPeriod extends it.
package app.source;

public interface EpgLoader {
    long getBufferedPositionUs();

    long getNextLoadPositionUs();

    boolean continueLoading(app.player.LoadingInfo loadingInfo);

    boolean isLoading();

    void reevaluateBuffer(long positionUs);
}
