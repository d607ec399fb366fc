// Stand-in for Media3's MediaMetadata, referenced here as L.G_2 (B = EMPTY).
package L;

public class G_2 extends mediaitem.ItemMetadata {
    public static final G_2 B = new G_2();
}
