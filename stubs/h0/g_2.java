// Stand-in for Media3's MediaLoadData, referenced here as h0.g_2 (see media.LoadResponse).
package h0;

public class g_2 extends loading.LoadResponse {
    public g_2(int dataType, int trackType, app.format.TrackFormat trackFormat, int trackSelectionReason,
               Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        super(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs);
    }
}
