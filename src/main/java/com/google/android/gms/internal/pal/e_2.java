package com.google.android.gms.internal.pal;

import pe.allerix.iptv.MainActivity;

/**
 * Stall-recovery state of the player screen; d is the activity whose playback is restarted
 * (TaskRunnable kind 9).
 */
public final class e_2 {
    public final Object d;

    public e_2(MainActivity activity) {
        this.d = activity;
    }
}
