// Stand-in for Media3's MediaPeriod (androidx.media3.exoplayer.source.MediaPeriod), imported here as
// app.source.MediaPeriod (discardBuffer takes the position only, as the first commit calls it).
package app.source;

public interface MediaPeriod extends EpgLoader {
    void prepare(PeriodCallback callback, long positionUs);

    void maybeThrowPrepareError();

    TrackGroups getTrackGroups();

    long selectTracks(app.selection.TrackSampleSource[] selections, boolean[] mayRetainStreamFlags,
                      SampleStream[] streams, boolean[] streamResetFlags, long positionUs);

    void discardBuffer(long positionUs);

    long readDiscontinuity();

    long seekToUs(long positionUs);

    long getAdjustedSeekPositionUs(long positionUs, app.player.SeekParameters seekParameters);
}
