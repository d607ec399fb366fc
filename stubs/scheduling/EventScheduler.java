// Stand-in for Google datatransport's DefaultScheduler (scheduling.EventScheduler,
// app.player.TaggedRunnable kind 6): the backends by name, the guard events are stored under
// (the event store) and the logger for scheduling failures.
package scheduling;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import backends.Backend;
import store.EventStore;

public class EventScheduler {
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, Backend> backendRegistry;
    public final EventStore guard;

    public EventScheduler(Map<String, Backend> backends, EventStore guard) {
        this.backendRegistry = Collections.unmodifiableMap(new HashMap<String, Backend>(backends));
        this.guard = guard;
    }
}
