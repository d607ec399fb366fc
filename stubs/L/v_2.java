// Stand-in for Media3's MediaItem.ClippingProperties, referenced here as L.v_2 (built from L.t_2).
package L;

public class v_2 extends mediaitem.ClippingProperties {
    public v_2(t_2 builder) {
        super(builder);
    }
}
