package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * A deferred action of the activity, chosen by kind. Kind 22 (StartupLoadTask, 1.2 s after the
 * start screen is shown) runs the deferred start-up work.
 */
public final class ActivityAction implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            default:
                MainActivity.runDeferredStartup(activity);
        }
    }
}
