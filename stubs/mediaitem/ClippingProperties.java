// Stand-in for Media3's MediaItem.ClippingConfiguration (ClippingProperties), imported here as mediaitem.ClippingProperties.
package mediaitem;

/**
 * Keeps only microsecond bounds; Media3 also exposes startPositionMs and endPositionMs.
 */
public class ClippingProperties {
    public final long startPositionUs;
    public final long endPositionUs;
    public final boolean relativeToLiveWindow;
    public final boolean relativeToDefaultPosition;
    public final boolean startsAtKeyFrame;

    public ClippingProperties(ClippingBuilder b) {
        startPositionUs = b.startPositionUs;
        endPositionUs = b.endPositionUs;
        relativeToLiveWindow = b.relativeToLiveWindow;
        relativeToDefaultPosition = b.relativeToDefaultPosition;
        startsAtKeyFrame = b.startsAtKeyFrame;
    }
}
