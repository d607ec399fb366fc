// Stand-in for Media3's Player.PositionInfo, referenced here as L.Q_2 (see media.PositionInfo).
package L;

public class Q_2 extends media.PositionInfo {
    public Q_2(Object windowUid, int mediaItemIndex, media.LoadResult mediaItem, int periodIndex, long positionMs,
               long contentPositionMs) {
        super(windowUid, mediaItemIndex, mediaItem, periodIndex, positionMs, contentPositionMs);
    }
}
