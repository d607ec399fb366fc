// Stand-in for Google DataTransport's SynchronizationGuard
// (com.google.android.datatransport.runtime.synchronization.SynchronizationGuard), imported here as
// sync.TaskGuard; the app code reaches the guard's run method through the event store type.
package sync;

public interface TaskGuard {
}
