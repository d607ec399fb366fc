// Stand-in for DefaultAnalyticsCollector.MediaPeriodQueueTracker (Media3), imported here as tracking.PeriodTracker:
// the playing, reading and current media periods of the queue, and the timeline they were last checked against.
package tracking;

import java.util.List;

public class PeriodTracker {
    public Object queue;
    public Object playingPeriod;
    public Object readingPeriod;
    public Object currentPeriod;
    public media.PeriodInfo period = new media.PeriodInfo();
    public media.TimerHandle timeline;

    /** The period of the queue that is playing now: the playing period when the queue has one, else the first. */
    public static source.MediaPeriodKey findCurrentPeriod(Object player, Object queue,
                                                          source.MediaPeriodKey playingPeriod, media.PeriodInfo period) {
        if (playingPeriod != null) {
            return playingPeriod;
        }
        if (queue instanceof List && !((List<?>) queue).isEmpty()
                && ((List<?>) queue).get(0) instanceof source.MediaPeriodKey) {
            return (source.MediaPeriodKey) ((List<?>) queue).get(0);
        }
        return null;
    }

    public void updateTimeline(media.TimerHandle timeline) {
        this.timeline = timeline;
        if (timeline == null || timeline.isEmpty()) {
            currentPeriod = null;
        }
    }
}
