// Stand-in for Media3's Timeline, referenced here as L.X_2 (p = isEmpty, m = getWindow). The player's timeline:
// one window (and one period) per media item.
package L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class X_2 extends app.common.TimerHandle {
    public static final X_2 a = new X_2(Collections.<W_2>emptyList());

    private final List<W_2> windows;

    public X_2(List<W_2> windows) {
        this.windows = Collections.unmodifiableList(new ArrayList<>(windows));
    }

    @Override
    public int getWindowCount() {
        return windows.size();
    }

    @Override
    public int getPeriodCount() {
        return windows.size();
    }

    public boolean p() {
        return isEmpty();
    }

    /** Copies window windowIndex into the given window object and returns it. */
    public W_2 m(int windowIndex, W_2 window, long defaultPositionProjectionUs) {
        W_2 w = windows.get(windowIndex);
        window.uid = w.uid;
        window.mediaItem = w.mediaItem;
        window.d = w.d;
        window.isSeekable = w.isSeekable;
        window.isDynamic = w.isDynamic;
        window.isLive = w.isLive;
        window.defaultPositionUs = w.defaultPositionUs;
        window.durationUs = w.durationUs;
        window.firstPeriodIndex = windowIndex;
        window.lastPeriodIndex = windowIndex;
        return window;
    }

    public W_2 getWindow(int windowIndex, W_2 window) {
        return m(windowIndex, window, 0L);
    }
}
