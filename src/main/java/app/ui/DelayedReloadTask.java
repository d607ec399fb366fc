package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Posted to the UI thread with a live-subtitle translation. Kind 10 shows the text in the
 * translation view (an empty text schedules the view's hide); the work is MainActivityTask3's
 * case 10.
 */
public final class DelayedReloadTask implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    public DelayedReloadTask(MainActivity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
            default:
                new MainActivityTask3(activity, text == null ? "" : text, 10).run();
                return;
        }
    }
}
