// Stand-in for Media3's SubtitleParser (androidx.media3.extractor.text.SubtitleParser), imported here as
// subtitle.CueParser: parse emits the cues of data[offset, offset + length) to output; m =
// getCueReplacementBehavior.
package subtitle;

import app.dispatch.SegmentConsumer;

public interface CueParser {
    void parse(byte[] data, int offset, int length, MediaPeriodInfo options, SegmentConsumer output);

    int m();
}
