/*
 * Runnable that moves focus to a text view in the media browser, depending on its action code.
 * Action 0 hands the view to focusInBrowser, but only while the view is still attached to a
 * window. Any other action requests focus only on a media_browser_ screen, in TV mode or
 * navigation mode 1, and only when no view currently holds focus.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class DeferredViewTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final TextView view;

    public DeferredViewTask(MainActivity mainActivity, TextView textView, int n) {
        this.action = n;
        this.activity = mainActivity;
        this.view = textView;
    }

    @Override
    public final void run() {
        View view = this.view;
        MainActivity activity = this.activity;
        switch (this.action) {
            default: {
                // Read without the negations, this condition is: the screen starts with
                // media_browser_, TV mode or navigation mode 1 is active, and getCurrentFocus is
                // null.
                if (!(!activity.currentScreen.startsWith("media_browser_") || !MainActivity.isTvMode() && activity.navigationMode != 1 || activity.getCurrentFocus() != null)) {
                    view.requestFocus();
                    return;
                }
                return;
            }
            case 0:
        }
        String[] sharedStrings = MainActivity.stringTable;
        activity.getClass();
        // A view no longer attached to a window is skipped.
        if (!view.isAttachedToWindow()) return;
        activity.focusInBrowser(view);
    }
}
