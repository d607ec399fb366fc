// Stand-in for Media3's DefaultBandwidthMeter (androidx.media3.exoplayer.upstream.DefaultBandwidthMeter), imported
// here as session.SessionState: the one instance (instance), its initial bitrate estimates per network type, and
// the estimate updated from the transfers reported to it, and its event listeners, told of each transfer as a
// bandwidth sample on their handler.
package session;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SessionState {
    public static SessionState instance;

    public final Context context;
    public final Map<Integer, Long> initialBitrateEstimates;
    private long bitrateEstimate;
    private long totalBytes;
    private long totalElapsedMs;
    private final java.util.List<Object[]> eventListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public SessionState(Context context, Map initialBitrateEstimates) {
        this.context = context;
        this.initialBitrateEstimates = new HashMap<Integer, Long>(initialBitrateEstimates);
        Long initial = this.initialBitrateEstimates.get(0);
        this.bitrateEstimate = initial == null ? 1000000L : initial;
    }

    /** addEventListener(handler, BandwidthMeter.EventListener). */
    public void addEventListener(android.os.Handler handler, o0.c_2 listener) {
        eventListeners.add(new Object[] {handler, listener});
    }

    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    /** One finished transfer: bytes moved in elapsedMs; the estimate becomes the overall rate in bit/s. */
    public synchronized void onTransfer(long bytes, long elapsedMs) {
        if (bytes <= 0 || elapsedMs <= 0) {
            return;
        }
        totalBytes += bytes;
        totalElapsedMs += elapsedMs;
        bitrateEstimate = totalBytes * 8000L / totalElapsedMs;
        final long estimate = bitrateEstimate;
        for (Object[] entry : eventListeners) {
            final o0.c_2 listener = (o0.c_2) entry[1];
            ((android.os.Handler) entry[0]).post(() -> listener.d((int) elapsedMs, bytes, estimate));
        }
    }
}
