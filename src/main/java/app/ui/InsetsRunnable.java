/*
 * Runs one of two view operations, chosen by which constructor built it. The (parent, child) form
 * sets mode 0 and re-dispatches the container's root window insets to the child. The (child,
 * parent) form sets mode 1 and detaches the child from the container. Swapping the argument order
 * therefore swaps the behavior.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import pe.allerix.iptv.MainActivity;

public final class InsetsRunnable implements Runnable {

    public final int mode;

    public final FrameLayout parent;

    public final LinearLayout child;

    public InsetsRunnable(FrameLayout parent, LinearLayout child) {
        this.mode = 0;
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void run() {
        FrameLayout container = this.parent;
        View v = this.child;
        switch (this.mode) {
            case 0: {
                String[] nm = MainActivity.stringTable;
                WindowInsets ins = container.getRootWindowInsets();
                // Root insets are null while the container is not attached to a window, and then
                // nothing is dispatched.
                if (ins != null) {
                    v.dispatchApplyWindowInsets(ins);
                }
                break;
            }
            default: {
                String[] nm = MainActivity.stringTable;
                try {
                    // The child is removed only while it is still a direct child of this
                    // container, so a repeat run or a run after reparenting does nothing. Any
                    // exception from the removal is swallowed.
                    if (v.getParent() == container) {
                        container.removeView(v);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
        }
    }

    public InsetsRunnable(LinearLayout child, FrameLayout parent) {
        this.mode = 1;
        this.child = child;
        this.parent = parent;
    }
}
