/*
 * Deferred focus request for the player controls that retries every 100 ms until its target view
 * is shown. It gives up once the focus generation, the closing flag or the focus level no longer
 * matches what it was created for.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/** Retries player-control focus only while the same playback UI is still current. */
public final class FocusRetryTask implements Runnable {
    public final MainActivity activity;
    public final int expectedPage;
    public final int level;
    public final View anchor;
    public int attempts;

    public FocusRetryTask(MainActivity activity, int expectedPage, int level, View anchor) {
        this.activity = activity;
        this.expectedPage = expectedPage;
        this.level = level;
        this.anchor = anchor;
    }

    @Override public final void run() {
        // Any change to generation, level or closing state means a newer UI owns focus, so this
        // stale task stops without rescheduling.
        if (expectedPage != activity.focusGeneration || activity.uiClosing || activity.focusLevel != level) return;
        // Levels 4 and up look for the tagged play view inside the anchor; lower levels use the
        // activity's play button.
        View target = level >= 4 ? anchor.findViewWithTag("movie_play_v137") : activity.playButton;
        if (target != null && target.isShown()) {
            activity.setFocusedSection(level);
            target.requestFocus();
            activity.lastFocusedView = target;
        } else if (++attempts < 25) {
            anchor.postDelayed(this, 100L);
        }
    }
}
