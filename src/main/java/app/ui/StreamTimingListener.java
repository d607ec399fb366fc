/*
 * Keeps per-object timing records for a listener with four callbacks. b starts a record, c adds
 * transferred bytes, and a removes the record. Records live in a concurrent map keyed by the first
 * argument. d only reads the record.
 */
package app.ui;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import pe.allerix.iptv.MainActivity;

public final class StreamTimingListener implements R.E_2 {
	/**
	 * Each value holds the start time in elapsedRealtime ms at [0] and the running byte total at
	 * [1]; [2] stays 0 here.
	 */
	public final ConcurrentHashMap<R.c_2, long[]> timings;
	public final MainActivity activity;

	public StreamTimingListener(MainActivity activity) {
		this.activity = activity;
		this.timings = new ConcurrentHashMap<>();
	}

	// The timing values below are measured but not reported anywhere.
	@Override
	public void d(R.c_2 ds, R.l_2 src, boolean isNetwork) {
		long[] t = timings.get(ds);
		if (t != null) {
			int id = System.identityHashCode(ds);
			long now = SystemClock.elapsedRealtime();
			long buffAge = now - t[0];
		}
	}

	@Override
	public void b(R.c_2 ds, R.l_2 src) {
		// Starting again for the same key replaces the previous record and resets its byte count.
		timings.put(ds, new long[]{SystemClock.elapsedRealtime(), 0L, 0L});
		int id = System.identityHashCode(ds);
		long contentLength = src.f;
	}

	@Override
	public void c(R.c_2 ds, R.l_2 src, boolean isNetwork, int bytesTransferred) {
		long[] t = timings.get(ds);
		// Calls without a started record are ignored.
		if (t == null) return;
		// A byte total of zero marks the first chunk since the record began.
		if (t[1] == 0L) {
			long now = SystemClock.elapsedRealtime();
			long buffAge = now - t[0];
			int id = System.identityHashCode(ds);
		}
		t[1] += (long) bytesTransferred;
	}

	@Override
	public void a(R.c_2 ds, R.l_2 src, boolean isNetwork) {
		// Removing the record lets finished entries leave the map.
		long[] t = timings.remove(ds);
		if (t != null) {
			int id = System.identityHashCode(ds);
			long endTime = SystemClock.elapsedRealtime();
			long totalBytes = t[1];
		}
	}
}
