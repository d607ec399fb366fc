// Stand-in for Media3's MediaItem.RequestMetadata, imported here as mediaitem.RequestInfo.
package mediaitem;

public class RequestInfo {
    public static final RequestInfo EMPTY = new RequestInfo();
}
