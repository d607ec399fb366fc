// Stand-in for Media3's Format, referenced here as L.q_2 (b = label, d = language, e = selectionFlags,
// h = bitrate, w = frameRate).
package L;

public class q_2 extends app.format.TrackFormat {
    public final String b;
    public final String d;
    public final int e;
    public final int h;
    public final float w;

    public q_2(app.format.TrackFormatBuilder builder) {
        super(builder);
        this.b = label;
        this.d = language;
        this.e = selectionFlags;
        this.h = bitrate;
        this.w = frameRate;
    }
}
