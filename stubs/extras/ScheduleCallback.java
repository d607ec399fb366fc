// Stand-in for Google DataTransport's TransportScheduleCallback
// (com.google.android.datatransport.TransportScheduleCallback), imported here as extras.ScheduleCallback;
// the app code only passes it on.
package extras;

public interface ScheduleCallback {
}
