// Stand-in for Media3's MediaItem.LiveConfiguration.Builder, referenced here as L.w.
package L;

public class w extends mediaitem.LiveBuilder {
}
