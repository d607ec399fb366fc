// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder, imported here as mediaitem.ClippingBuilder.
package mediaitem;

public class ClippingBuilder {
    public long startPositionUs;
    public long endPositionUs = Long.MIN_VALUE;
    public boolean relativeToLiveWindow;
    public boolean relativeToDefaultPosition;
    public boolean startsAtKeyFrame;
}
