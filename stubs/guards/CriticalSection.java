// Stand-in for Google DataTransport's SynchronizationGuard
// (com.google.android.datatransport.runtime.synchronization.SynchronizationGuard), imported here as
// guards.CriticalSection; same type as sync.TaskGuard.
package guards;

public interface CriticalSection extends sync.TaskGuard {
}
