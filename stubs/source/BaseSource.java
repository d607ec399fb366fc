// Stand-in for Media3's BaseMediaSource (androidx.media3.exoplayer.source.BaseMediaSource), imported here as
// source.BaseSource (see source.MediaSource). refreshSourceInfo keeps the timeline the source reports and tells
// the registered callers (source.SourceListener).
package source;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseSource implements MediaSource {
    public media.TimerHandle timeline;
    public volatile boolean released;
    private final CopyOnWriteArrayList<SourceListener> callers = new CopyOnWriteArrayList<>();

    public void prepareSource(SourceListener caller) {
        callers.addIfAbsent(caller);
        if (timeline != null) {
            caller.onSourceUpdated(this, timeline);
        }
    }

    public void releaseSource(SourceListener caller) {
        callers.remove(caller);
        if (callers.isEmpty()) {
            released = true;
        }
    }

    protected void refreshSourceInfo(media.TimerHandle timeline) {
        this.timeline = timeline;
        for (SourceListener caller : callers) {
            caller.onSourceUpdated(this, timeline);
        }
    }
}
