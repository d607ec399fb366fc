// Stand-in for Media3's MediaItem.RequestMetadata, referenced here as L.z_2 (a = EMPTY).
package L;

public class z_2 extends mediaitem.RequestInfo {
    public static final z_2 a = new z_2();
}
