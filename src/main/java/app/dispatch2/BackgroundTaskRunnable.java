/*
 * Runnable carrying one of two jobs, chosen by whichever constructor built it, with the shared
 * fields reused under different types. Mode 0 passes a context, a start and end time, an m80 key
 * and a callback to n80.b. Mode 1 loads EPG data for a MainActivity on the current thread and
 * reports success through MainActivity.onEpgLoaded. In either outcome it then drops the request
 * key from the activity's pendingEpgLoads set.
 */
package app.dispatch2;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import com.inmobi.media.m80;
import com.inmobi.media.n80;

import java.util.ArrayList;
import java.util.Set;

import pe.allerix.iptv.MainActivity;

public final class BackgroundTaskRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final long startTime;
    public final long endTime;
    /**
     * Holds an m80 in mode 0 and a String request key in mode 1; run casts it back according to
     * mode.
     */
    public final Object key;
    /**
     * Holds a Function1 in mode 0 and an ArrayList of channels to load in mode 1.
     */
    public final Object callback;

    public BackgroundTaskRunnable(Context context, long startTime, long endTime, m80 key, Function1 callback) {
        this.mode = 0;
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.key = key;
        this.callback = callback;
    }

    public BackgroundTaskRunnable(MainActivity context, String key, ArrayList callback, long startTime, long endTime) {
        this.mode = 1;
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final void run() {
        switch (mode) {
            case 0:
                m80 key = (m80) this.key;
                Function1 callback = (Function1) this.callback;
                n80.b(this.context, this.startTime, this.endTime, key, callback);
                break;

            default:
                String requestKey = (String) this.key;
                ArrayList list = (ArrayList) this.callback;
                long start = this.startTime;
                long end = this.endTime;
                MainActivity activity = (MainActivity) this.context;
                Set processing = activity.pendingEpgLoads;
                try {
                    // Lowers the running thread to Android's background priority level (10) before
                    // the load starts.
                    android.os.Process.setThreadPriority(10);
                    activity.loadEpg(requestKey, list, start, end);
                    // Reached only when loadEpg returns without throwing, so a failed load is
                    // never reported as loaded.
                    MainActivity.onEpgLoaded(requestKey);
                } catch (Exception ignored) {
                    // ignoriramo grešku
                } finally {
                    // Runs whether the load succeeds or throws, so the key never stays marked as
                    // pending after a failure.
                    processing.remove(requestKey);
                }
                break;
        }
    }
}
