// Stand-in for Media3's CuesWithTiming (androidx.media3.extractor.text.CuesWithTiming), imported here as
// subtitle.SegmentRange; same type as segments.SegmentRange.
package subtitle;

import java.util.List;

import text.Cue;

public class SegmentRange extends segments.SegmentRange {
    public SegmentRange(long startTimeUs, long durationUs, List<? extends Cue> cues) {
        super(startTimeUs, durationUs, cues);
    }
}
