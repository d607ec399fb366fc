// Stand-in for Media3's Timeline.Window, referenced here as L.W_2 (d = manifest).
package L;

public class W_2 {
    public Object uid;
    public media.LoadResult mediaItem;
    public Object d;
    public boolean isSeekable;
    public boolean isDynamic;
    public boolean isLive;
    public long defaultPositionUs;
    public long durationUs = -9223372036854775807L;
    public int firstPeriodIndex;
    public int lastPeriodIndex;

    public boolean isLive() {
        return isLive;
    }
}
