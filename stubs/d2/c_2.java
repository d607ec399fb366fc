// Stand-in for Google datatransport's reason a log event was dropped (LogEventDropped.Reason),
// shrunk to d2.c_2 (app.player.events.DispatchAdapter records INVALID_PAYLOD drops).
package d2;

public enum c_2 {
    MAX_RETRIES_REACHED,
    INVALID_PAYLOD
}
