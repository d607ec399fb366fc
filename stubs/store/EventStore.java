// Stand-in for Google datatransport's synchronisation guard as the scheduler uses it
// (store.EventStore, app.player.TaggedRunnable kind 6): runCritical(task) runs a critical section.
// store.EventDatabase implements it; events handed over this way are accepted and dropped. It is the
// same guard as guards.CriticalSection (sync.TaskGuard), so it extends it.
package store;

public interface EventStore extends guards.CriticalSection {
    Object runCritical(Object task);
}
