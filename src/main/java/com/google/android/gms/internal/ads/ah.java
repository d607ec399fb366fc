package com.google.android.gms.internal.ads;

import app.ui.SubtitleController;
import app.ui.UpdateChecker;
import pe.allerix.iptv.LocalMediaActivity;

/**
 * One Runnable for several jobs picked by kind. Kind 19 refreshes the memory and network state
 * LocalMediaActivity reports to the background manager, every 15 s while the activity is started
 * (posted in onStart, removed in onStop). Kind 20 keeps subtitles read from a file in step with
 * the playback position, four times a second until the controller stops. Kind 21 repeats the
 * update check, which applies its own throttles. Any other kind passes that error code on to the
 * zb target.
 */
public final class ah implements Runnable {
    public final Object a;
    public final int b;

    public ah(Object target, int kind) {
        this.a = target;
        this.b = kind;
    }

    @Override
    public final void run() {
        switch (b) {
            case 19: {
                LocalMediaActivity activity = (LocalMediaActivity) a;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.reportMemoryState();
                activity.handler.postDelayed(this, 15_000L);
                return;
            }
            case 20: {
                SubtitleController controller = (SubtitleController) a;
                if (controller.stopped) return;
                // Cues from the player arrive through its cue listener; cues parsed from a file
                // follow the position and need this tick.
                if (controller.timedCues != null) controller.refreshCues();
                controller.mainHandler.postDelayed(this, 250L);
                return;
            }
            case 21:
                ((UpdateChecker) a).checkForUpdate(false);
                return;
            default:
                ((zb) a).b(b);
                return;
        }
    }
}
