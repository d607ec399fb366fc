// Stand-in for Media3's MediaItem (androidx.media3.common.MediaItem), imported here as media.LoadResult.
// mediaitem.LoadResult and L.D_2 extend it, so an item can be passed under any of the names
// (app.ui.StreamErrorListener's playback.LoadResult is pointed here).
package media;

public class LoadResult {
    public final String mediaId;
    /** Same value as mediaId, under the name app.ui.StreamErrorListener reads. */
    public final String key;
    /** localConfiguration; null for an item without a URI. */
    public final StreamUri stream;
    public final Object clippingConfiguration;
    public final Object liveConfiguration;
    public final Object mediaMetadata;
    public final Object requestMetadata;

    public LoadResult(String mediaId, Object clippingConfiguration, StreamUri localConfiguration,
                      Object liveConfiguration, Object mediaMetadata, Object requestMetadata) {
        this.mediaId = mediaId == null ? "" : mediaId;
        this.key = this.mediaId;
        this.clippingConfiguration = clippingConfiguration;
        this.stream = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
