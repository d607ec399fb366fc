// Stand-in for Media3's MediaLoadData, imported here as loading.LoadResponse (see media.LoadResponse).
package loading;

public class LoadResponse extends media.LoadResponse {
    public LoadResponse(int dataType, int trackType, app.format.TrackFormat trackFormat, int trackSelectionReason,
                        Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        super(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs);
    }
}
