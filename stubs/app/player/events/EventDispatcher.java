// Stand-in for Media3's DefaultAnalyticsCollector (androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector),
// imported here as app.player.events.EventDispatcher. It makes event times from the player's state, remembers the
// last time of each event kind (eventTimes), delivers events (O.k_2) to its listeners, and passes load errors to
// analytics listeners (implementers of app.player.events.PlayerEventListener).
package app.player.events;

import android.os.SystemClock;
import android.util.SparseArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventDispatcher {
    public app.player.PlayerEngine player;
    public final tracking.PeriodTracker periodTracker = new tracking.PeriodTracker();
    public final SparseArray<EventTime> eventTimes = new SparseArray<>();
    public final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();

    public EventDispatcher() {
    }

    public EventDispatcher(app.player.PlayerEngine player) {
        this.player = player;
    }

    public void setPlayer(app.player.PlayerEngine player) {
        this.player = player;
    }

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public EventTime currentEventTime() {
        long now = SystemClock.elapsedRealtime();
        if (player == null) {
            return new EventTime(now, L.X_2.a, 0, null, 0, L.X_2.a, 0, null, 0, 0);
        }
        L.X_2 timeline = player.getTimeline();
        int index = player.getCurrentMediaItemIndex();
        long position = player.getCurrentPosition();
        return new EventTime(now, timeline, index, null, position, timeline, index, null, position,
                player.getTotalBufferedDuration());
    }

    /**
     * For a window other than the current one, the event position is 0; Media3 uses that window's
     * default position.
     */
    public EventTime eventTime(int windowIndex, source.MediaPeriodKey mediaPeriodId) {
        long now = SystemClock.elapsedRealtime();
        L.X_2 timeline = player == null ? L.X_2.a : player.getTimeline();
        int current = player == null ? 0 : player.getCurrentMediaItemIndex();
        long position = player == null ? 0 : player.getCurrentPosition();
        k0.C_2 id = mediaPeriodId instanceof k0.C_2 ? (k0.C_2) mediaPeriodId : null;
        return new EventTime(now, timeline, windowIndex, id, windowIndex == current ? position : 0, timeline, current,
                null, position, player == null ? 0 : player.getTotalBufferedDuration());
    }

    /** Records the event time of this kind and delivers the event to every listener. */
    public void sendEvent(EventTime eventTime, int eventFlag, Object event) {
        eventTimes.put(eventFlag, eventTime);
        if (event instanceof O.k_2) {
            for (Object l : listeners) {
                ((O.k_2) event).invoke(l);
            }
        }
    }

    public void send(EventTime eventTime, int eventFlag, Object event) {
        sendEvent(eventTime, eventFlag, event);
    }

    public void onLoadStarted(int windowIndex, source.PeriodId mediaPeriodId, loading.RequestSpec loadEventInfo,
                              media.LoadResponse mediaLoadData, int retryCount) {
        // Only the event time is stored, while Media3 also calls onLoadStarted on every listener;
        // the completed, canceled, format-changed and discarded callbacks below likewise only
        // store times.
        eventTimes.put(1000, eventTime(windowIndex, asKey(mediaPeriodId)));
    }

    public void onLoadCompleted(int windowIndex, source.MediaPeriodKey mediaPeriodId,
                                loading.RequestSpec loadEventInfo, media.LoadResponse mediaLoadData) {
        eventTimes.put(1001, eventTime(windowIndex, mediaPeriodId));
    }

    public void onLoadCanceled(int windowIndex, source.MediaPeriodKey mediaPeriodId,
                               loading.RequestSpec loadEventInfo, media.LoadResponse mediaLoadData) {
        eventTimes.put(1002, eventTime(windowIndex, mediaPeriodId));
    }

    public void onLoadError(int windowIndex, source.PeriodId mediaPeriodId, loading.RequestSpec loadEventInfo,
                            media.LoadResponse mediaLoadData, IOException error, boolean wasCanceled) {
        eventTimes.put(1003, eventTime(windowIndex, asKey(mediaPeriodId)));
        // A listener gets the error only through a three-parameter onLoadError found by
        // reflection, without the event time or wasCanceled; Media3 calls the five-parameter
        // AnalyticsListener method instead.
        for (Object l : listeners) {
            callLoadError(l, loadEventInfo, mediaLoadData, error);
        }
    }

    public void onFormatChanged(int windowIndex, source.MediaPeriodKey mediaPeriodId, media.LoadResponse mediaLoadData) {
        eventTimes.put(1004, eventTime(windowIndex, mediaPeriodId));
    }

    public void onDataDiscarded(int windowIndex, source.MediaPeriodKey mediaPeriodId, media.LoadResponse mediaLoadData) {
        eventTimes.put(1005, eventTime(windowIndex, mediaPeriodId));
    }

    private static source.MediaPeriodKey asKey(source.PeriodId id) {
        return id instanceof source.MediaPeriodKey ? (source.MediaPeriodKey) id : null;
    }

    private static void callLoadError(Object listener, loading.RequestSpec info, media.LoadResponse data,
                                      IOException error) {
        for (java.lang.reflect.Method m : listener.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("onLoadError") && p.length == 3 && p[0].isInstance(info)
                    && (data == null || p[1].isInstance(data)) && p[2].isInstance(error)) {
                try {
                    m.invoke(listener, info, data, error);
                } catch (ReflectiveOperationException e) {
                    android.util.Log.w("AnalyticsCollector", "listener failed", e);
                }
                return;
            }
        }
    }
}
