// Stand-in for Media3's Timeline.Period (androidx.media3.common.Timeline.Period), imported here as media.PeriodInfo.
package media;

public class PeriodInfo {
    public Object id;
    public Object uid;
    public int windowIndex;
    public long durationUs = -9223372036854775807L;
    public long positionInWindowUs;
}
