// Stand-in for Media3's MediaItem.LiveConfiguration, referenced here as L.x_2 (built from L.w).
package L;

public class x_2 extends mediaitem.LiveConfig {
    public x_2(w builder) {
        super(builder);
    }
}
