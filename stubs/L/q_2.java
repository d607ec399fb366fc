// Stand-in for Media3's Format, referenced here as L.q_2 (b = label, d = language, e = selectionFlags,
// h = bitrate, w = frameRate,
// s = subsampleOffsetUs, Long.MAX_VALUE when the format sets none).
package L;

public class q_2 extends app.format.TrackFormat {
    public final String b;
    public final String d;
    public final int e;
    public final int h;
    public final float w;
    public long s = Long.MAX_VALUE;

    public q_2(app.format.TrackFormatBuilder builder) {
        super(builder);
        this.b = label;
        this.d = language;
        this.e = selectionFlags;
        this.h = bitrate;
        this.w = frameRate;
    }
}
