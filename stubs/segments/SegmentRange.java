// Stand-in for Media3's CuesWithTiming (androidx.media3.extractor.text.CuesWithTiming), imported here as
// segments.SegmentRange; subtitle.SegmentRange extends it.
package segments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import text.Cue;

public class SegmentRange {
    public final long startTimeUs;
    public final long durationUs;
    public final List<Cue> cues;

    public SegmentRange(long startTimeUs, long durationUs, List<? extends Cue> cues) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.cues = Collections.unmodifiableList(new ArrayList<Cue>(cues));
    }
}
