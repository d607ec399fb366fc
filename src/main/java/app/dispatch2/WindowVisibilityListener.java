/*
 * Forwards each window visibility change of a view tree, with the new visibility value, to pn0.a
 * together with the stored WindowVisibilityTarget.
 */
package app.dispatch2;

import android.view.ViewTreeObserver;

import app.view.WindowVisibilityTarget;

import com.inmobi.media.pn0;

public final class WindowVisibilityListener implements ViewTreeObserver.OnWindowVisibilityChangeListener {
    public final WindowVisibilityTarget target;

    public WindowVisibilityListener(WindowVisibilityTarget target) {
        this.target = target;
    }

    public final void onWindowVisibilityChanged(int v) {
        pn0.a(target, v);
    }
}
