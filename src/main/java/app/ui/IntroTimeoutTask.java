/*
 * Delayed task that ends the intro video screen. Mode 0 acts as a watchdog that finishes with a
 * message when no frame appeared, and any other mode finishes quietly with no message.
 */
package app.ui;

import pe.allerix.iptv.IntroVideoActivity;

public final class IntroTimeoutTask implements Runnable {
    public final int mode;
    public final IntroVideoActivity activity;

    public IntroTimeoutTask(IntroVideoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                IntroVideoActivity activity = this.activity;
                // Skipped when the activity is already finishing or a playback failure is already
                // flagged, so only one finish path reports.
                if (!activity.finishing && !activity.playbackFailed) {
                activity.finishWithMessage("Video dekoder nije prikazao sliku. Player je nastavljen normalno.");
                }
                return;
            default:
                IntroVideoActivity activity2 = this.activity;
                if (!activity2.finishing) {
                activity2.finishWithMessage(null);
                }
        }
    }
}
