// Stand-in for Media3's MediaMetadata (androidx.media3.common.MediaMetadata), imported here as mediaitem.ItemMetadata.
package mediaitem;

public class ItemMetadata {
    public static final ItemMetadata EMPTY = new ItemMetadata();
}
