// Stand-in for Media3's ListenerSet (androidx.media3.common.util.ListenerSet), referenced here as O.n_2:
// a = add, c = queue an event for every listener, b = flush the queued events.
package O;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class n_2 {
    /** A queued event: run for each listener. */
    public interface Event {
        void invoke(Object listener);
    }

    private final Set<Object> listeners;
    private final List<Runnable> queued = new ArrayList<>();

    public n_2(Set<Object> listeners) {
        this.listeners = listeners;
    }

    public void a(Object listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void remove(Object listener) {
        listeners.remove(listener);
    }

    public void c(int eventFlag, Event event) {
        final List<Object> snapshot = new ArrayList<>(listeners);
        queued.add(() -> {
            for (Object l : snapshot) {
                event.invoke(l);
            }
        });
    }

    public void b() {
        List<Runnable> run = new ArrayList<>(queued);
        queued.clear();
        for (Runnable r : run) {
            r.run();
        }
    }
}
