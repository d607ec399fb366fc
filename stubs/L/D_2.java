// Stand-in for Media3's MediaItem, referenced here as L.D_2 (a = mediaId, b = localConfiguration).
package L;

public class D_2 extends mediaitem.LoadResult {
    public final String a;
    public final y_2 b;

    public D_2(String mediaId, v_2 clippingConfiguration, y_2 localConfiguration, x_2 liveConfiguration,
               G_2 mediaMetadata, z_2 requestMetadata) {
        super(mediaId, clippingConfiguration, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata);
        this.a = this.mediaId;
        this.b = localConfiguration;
    }
}
