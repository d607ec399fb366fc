// Stand-in for Media3's MediaLoadData (androidx.media3.exoplayer.source.MediaLoadData), imported here as
// media.LoadResponse; loading.LoadResponse and h0.g_2 extend it in that order. dataType 1 = media.
package media;

public class LoadResponse {
    public final int dataType;
    public final int trackType;
    public final app.format.TrackFormat trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long mediaStartTimeMs;
    public final long mediaEndTimeMs;

    public LoadResponse(int dataType, int trackType, app.format.TrackFormat trackFormat, int trackSelectionReason,
                        Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        this.dataType = dataType;
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.mediaStartTimeMs = mediaStartTimeMs;
        this.mediaEndTimeMs = mediaEndTimeMs;
    }
}
