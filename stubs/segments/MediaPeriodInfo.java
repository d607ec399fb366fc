// Stand-in for Media3's SubtitleParser.OutputOptions (androidx.media3.extractor.text.SubtitleParser.OutputOptions),
// imported here as segments.MediaPeriodInfo: timeUs = the start time (-9223372036854775807 when none),
// fillForward = also emit the cues before timeUs (outputAllCues). subtitle.MediaPeriodInfo extends it.
package segments;

public class MediaPeriodInfo {
    public final long timeUs;
    public final boolean fillForward;

    public MediaPeriodInfo(long timeUs, boolean fillForward) {
        this.timeUs = timeUs;
        this.fillForward = fillForward;
    }
}
