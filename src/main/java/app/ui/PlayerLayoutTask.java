/*
 * Runs one of three player layout steps for MainActivity, chosen by kind, against the FrameLayout
 * passed in. Kind 0 attaches the layout only when no media source exists yet and the player is
 * attached and ready. Kind 1 binds the player surface and touch handling after resume, and any
 * other kind only restores focus. Kinds 1 and above swallow every Throwable, so a step that runs
 * after the activity has changed state cannot crash it.
 */
package app.ui;

public final class PlayerLayoutTask implements Runnable {
    public final int kind;
    public final pe.allerix.iptv.MainActivity activity;
    public final android.widget.FrameLayout s1;

    public PlayerLayoutTask(pe.allerix.iptv.MainActivity mainActivity, android.widget.FrameLayout frameLayout, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.s1 = frameLayout;
    }

    @Override
    public final void run() {
        pe.allerix.iptv.MainActivity mainActivity = this.activity;
        android.widget.FrameLayout frameLayout = this.s1;
        switch (kind) {
            case 0:
    String[] stringTable = pe.allerix.iptv.MainActivity.stringTable;
    // Every guard must pass; a non-null mediaSource means playback already exists.
    if (mainActivity.isFinishing() || mainActivity.isDestroyed() || mainActivity.mediaSource != null || !mainActivity.isPlayerAttached() || !mainActivity.isReady() || frameLayout == null) {
        return;
    }
    mainActivity.attachPlayerLayout(frameLayout);
    return;
            case 1:
    String[] stringTable2 = pe.allerix.iptv.MainActivity.stringTable;
    mainActivity.getClass();
    try {
        // Requires both resumed and layoutReady, so the step does nothing when it runs too early
        // or after a pause.
        if (mainActivity.resumed && mainActivity.layoutReady) {
            mainActivity.bindPlayer(mainActivity.playerHost, mainActivity.playerSurface);
            // playerSurface becomes the active view before setupLayout runs on the frame.
            mainActivity.activeView = mainActivity.playerSurface;
            mainActivity.setupLayout(frameLayout);
            // With an attached player, the surface also becomes touchView and gets listener kind
            // 2; in TV mode without one, it gets kind 0.
            if (mainActivity.isPlayerAttached()) {
                android.view.View view = mainActivity.playerSurface;
                if (view != null) {
                    mainActivity.touchView = view;
                    view.setOnTouchListener(new ControlTouchListener(mainActivity, 2));
                }
            } else if (mainActivity.isTvMode()) {
                mainActivity.playerSurface.setOnTouchListener(new ControlTouchListener(mainActivity, 0));
            }
            frameLayout.requestFocus();
        }
        return;
    } catch (Throwable ignored) {
        return;
    }
            default:
    String[] stringTable3 = pe.allerix.iptv.MainActivity.stringTable;
    mainActivity.getClass();
    try {
        if (mainActivity.resumed) {
            frameLayout.requestFocus();
            mainActivity.focusPlayer();
        }
        return;
    } catch (Throwable ignored) {
        return;
    }
        }
    }
}
