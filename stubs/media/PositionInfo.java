// Stand-in for Media3's Player.PositionInfo (androidx.media3.common.Player.PositionInfo), imported here as
// media.PositionInfo; L.Q_2 extends it.
package media;

/**
 * Fewer fields than Media3's PositionInfo, which also carries periodUid, adGroupIndex and
 * adIndexInAdGroup.
 */
public class PositionInfo {
    public final Object windowUid;
    public final int mediaItemIndex;
    public final LoadResult mediaItem;
    public final int periodIndex;
    public final long positionMs;
    public final long contentPositionMs;

    public PositionInfo(Object windowUid, int mediaItemIndex, LoadResult mediaItem, int periodIndex, long positionMs,
                        long contentPositionMs) {
        this.windowUid = windowUid;
        this.mediaItemIndex = mediaItemIndex;
        this.mediaItem = mediaItem;
        this.periodIndex = periodIndex;
        this.positionMs = positionMs;
        this.contentPositionMs = contentPositionMs;
    }
}
