package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * UI steps posted with a kind that matches BackgroundTask2's: 14 clears the status hint when a
 * subtitle shows without translation, 25 tells that the list check ended (CatalogueLoader), 29
 * starts the EPG load after the first frame (PlayerListener).
 */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14:
            case 25:
            case 29:
            default:
                new BackgroundTask2(activity, kind).run();
                return;
        }
    }
}
