// Stand-in for Media3's Clock (androidx.media3.common.util.Clock), imported here as app.dispatch.TimelineSource.
package app.dispatch;

import android.os.SystemClock;

public class TimelineSource {
    public static final TimelineSource DEFAULT = new TimelineSource();

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
