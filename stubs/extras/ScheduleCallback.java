// Stand-in for Google DataTransport's TransportScheduleCallback
// (com.google.android.datatransport.TransportScheduleCallback), imported here as extras.ScheduleCallback:
// told whether an event was scheduled (null) or why not.
package extras;

public interface ScheduleCallback {
    void onSchedule(Exception error);
}
