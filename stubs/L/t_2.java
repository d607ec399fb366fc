// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder, referenced here as L.t_2.
package L;

public class t_2 extends mediaitem.ClippingBuilder {
}
