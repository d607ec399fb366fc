// Stand-in for Media3's Timeline (androidx.media3.common.Timeline), imported here as media.TimerHandle.
// timer.TimerHandle, app.common.TimerHandle and L.X_2 extend it in that order; the player's timelines are L.X_2.
package media;

public abstract class TimerHandle {
    public abstract int getWindowCount();

    public abstract int getPeriodCount();

    public boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
