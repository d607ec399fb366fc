// Stand-in for Google DataTransport's SynchronizationException
// (com.google.android.datatransport.runtime.synchronization.SynchronizationException), imported here as
// sync.GuardException: the guard could not be taken.
package sync;

public class GuardException extends RuntimeException {
    public GuardException(String message, Throwable cause) {
        super(message, cause);
    }
}
