// Stand-in for Media3's PlayerControlViewLayoutManager (androidx.media3.ui.PlayerControlViewLayoutManager),
// imported here as app.playerui.ItemPickListener: hide = resetHideCallbacks (restart the hide timeout),
// keepVisible = removeHideCallbacks (cancel it while a settings window is open).
package app.playerui;

import android.view.View;

public class ItemPickListener {
    public final ViewHost host;
    /** Milliseconds the controls stay up after the last interaction; 0 or less never hides them. */
    public int showTimeoutMs = 5000;
    private final Runnable hideAction;

    public ItemPickListener(ViewHost host) {
        this.host = host;
        this.hideAction = () -> host.setVisibility(View.GONE);
    }

    /** Shows the controls and restarts the hide timeout. */
    public void hide() {
        keepVisible();
        host.setVisibility(View.VISIBLE);
        if (showTimeoutMs > 0) {
            host.postDelayed(hideAction, showTimeoutMs);
        }
    }

    /** Cancels a pending hide, so the controls stay up. */
    public void keepVisible() {
        host.removeCallbacks(hideAction);
    }
}
