/*
 * State for one list load: the server and section it targets, its id from the activity's counter,
 * its start time on the elapsed-realtime clock, completion and cancellation flags, and an item
 * list with a map.
 */
package app.ui;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public final class LoadRequest {

    public final String serverKey;

    public final String section;

    public final int id;

    public final long startedAt = SystemClock.elapsedRealtime();

    public boolean isFinished;

    public boolean isCancelled;
    /** Set once the load has received enough of the answer to show results. */
    public volatile boolean hasResults;
    public final ArrayList items = new ArrayList();
    public final HashMap index = new HashMap();

    public LoadRequest(String serverKey, String section, int id) {
        this.serverKey = serverKey;
        this.section = section;
        this.id = id;
    }
}
