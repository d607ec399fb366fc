// Stand-in for the Media3 analytics listener call for a changed input format
// (androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector, onAudio/VideoInputFormatChanged lambda),
// imported here as events.ListenerEvent: carries the event time, the new format, the decoder
// evaluation and the track type (2 video, 3 audio) to the listeners the dispatcher holds.
package events;

public class ListenerEvent {
    public final Object eventTime;
    public final Object format;
    public final Object decoderInfo;
    public final int trackType;

    public ListenerEvent(Object eventTime, Object format, Object decoderInfo, int trackType) {
        this.eventTime = eventTime;
        this.format = format;
        this.decoderInfo = decoderInfo;
        this.trackType = trackType;
    }
}
