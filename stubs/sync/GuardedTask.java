// Stand-in for Google DataTransport's SynchronizationGuard.CriticalSection
// (com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection),
// imported here as sync.GuardedTask: work run while the event store holds its guard.
package sync;

public interface GuardedTask {
    Object execute();
}
