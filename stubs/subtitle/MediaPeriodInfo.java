// Stand-in for Media3's SubtitleParser.OutputOptions, imported here as subtitle.MediaPeriodInfo; same type as
// segments.MediaPeriodInfo.
package subtitle;

public class MediaPeriodInfo extends segments.MediaPeriodInfo {
    public MediaPeriodInfo(long timeUs, boolean fillForward) {
        super(timeUs, fillForward);
    }
}
