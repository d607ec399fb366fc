// Stand-in for Google DataTransport's DefaultScheduler lambda that stores an event and schedules its upload
// (com.google.android.datatransport.runtime.scheduling.DefaultScheduler), imported here as
// events.ScheduledSend: the guarded step the scheduler runs for one event. The store and the work
// scheduler that do the step are reached through the scheduler (scheduling.EventScheduler), whose
// stand-in lives elsewhere; until it lands, execute reports that it cannot persist.
package events;

import sync.GuardedTask;

public class ScheduledSend implements GuardedTask {
    public final int kind;
    public final Object scheduler;
    public final Object context;
    public final Object event;

    public ScheduledSend(int kind, Object scheduler, Object context, Object event) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public Object execute() {
        throw new UnsupportedOperationException("event persistence needs the DataTransport scheduler stand-in");
    }
}
