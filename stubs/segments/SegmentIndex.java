// Stand-in for Media3's Subtitle (androidx.media3.extractor.text.Subtitle), imported here as
// segments.SegmentIndex: count = getEventTimeCount, timeAt = getEventTime, indexOfTime =
// getNextEventTimeIndex (-1 when none), segmentsAt = getCues.
package segments;

import java.util.List;

import text.Cue;

public interface SegmentIndex {
    int count();

    long timeAt(int index);

    int indexOfTime(long timeUs);

    List<Cue> segmentsAt(long timeUs);
}
