// Stand-in for Media3's AnalyticsListener.Events (androidx.media3.exoplayer.analytics.AnalyticsListener.Events),
// referenced here as D0.b_2: the event kinds of one callback round and the event time of each.
package D0;

import android.util.SparseArray;

public class b_2 {
    private final L.o_2 flags;
    private final SparseArray<Object> eventTimes;

    public b_2(L.o_2 flags, SparseArray eventTimes) {
        this.flags = flags;
        SparseArray<Object> times = new SparseArray<>(flags.size());
        for (int i = 0; i < flags.size(); i++) {
            int event = flags.get(i);
            times.append(event, eventTimes.get(event));
        }
        this.eventTimes = times;
    }

    public boolean contains(int event) {
        return flags.contains(event);
    }

    public boolean containsAny(int... events) {
        return flags.containsAny(events);
    }

    public int size() {
        return flags.size();
    }

    public int get(int index) {
        return flags.get(index);
    }

    /** The event time recorded for the event (an app.player.events.EventTime), or null. */
    public Object getEventTime(int event) {
        return eventTimes.get(event);
    }
}
