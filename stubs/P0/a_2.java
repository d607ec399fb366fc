// Stand-in for Media3's CuesWithTiming (androidx.media3.extractor.text.CuesWithTiming), referenced here as P0.a_2
// (a = cues, b = startTimeUs, c = durationUs); same type as segments.SegmentRange.
package P0;

import java.util.List;

public class a_2 extends segments.SegmentRange {
    public final j3.E_2 a;
    public final long b;
    public final long c;

    public a_2(long startTimeUs, long durationUs, List<? extends text.Cue> cues) {
        super(startTimeUs, durationUs, cues);
        this.a = new j3.E_2(this.cues.toArray());
        this.b = startTimeUs;
        this.c = durationUs;
    }
}
