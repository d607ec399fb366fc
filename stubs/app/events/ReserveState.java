// Stand-in for Google DataTransport's Uploader
// (com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader), imported here as
// app.events.ReserveState: the parts its guarded tasks read (guard, event store, context, scheduler,
// clock) and the upload step, which the transport backend provides.
package app.events;

import android.content.Context;

import store.EventRepository;
import sync.TaskGuard;
import transport.EventContext;

public abstract class ReserveState {
    /** Stands in for DataTransport's WorkScheduler. */
    public interface Scheduler {
        void schedule(EventContext context, int attemptNumber, boolean force);
    }

    /** Stands in for DataTransport's Clock. */
    public interface Clock {
        long getTime();
    }

    public final Context context;
    public final EventRepository eventStore;
    public final Scheduler scheduler;
    public final TaskGuard guard;
    public final Clock clock;

    protected ReserveState(Context context, EventRepository eventStore, Scheduler scheduler, TaskGuard guard, Clock clock) {
        this.context = context;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.guard = guard;
        this.clock = clock;
    }

    /** Sends the stored events of the context to its backend; attemptNumber counts earlier tries. */
    public abstract void uploadEvents(EventContext context, int attemptNumber);
}
