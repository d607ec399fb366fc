// Stand-in for the gate's timeline task, imported here as app.player.ProgressListenerTask: a Timeline that forwards
// to the wrapped source's timeline (Media3's ForwardingTimeline) and, when run, reports itself as the source's
// timeline.
package app.player;

public class ProgressListenerTask extends app.common.TimerHandle implements Runnable {
    public final app.source.ForwardingMediaSource source;
    public final media.TimerHandle timeline;

    public ProgressListenerTask(app.source.ForwardingMediaSource source, media.TimerHandle timeline) {
        this.source = source;
        this.timeline = timeline;
    }

    @Override
    public int getWindowCount() {
        return timeline == null ? 0 : timeline.getWindowCount();
    }

    @Override
    public int getPeriodCount() {
        return timeline == null ? 0 : timeline.getPeriodCount();
    }

    @Override
    public void run() {
        source.prepareSourceInternal(this);
    }
}
