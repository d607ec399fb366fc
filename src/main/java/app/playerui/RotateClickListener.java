package app.playerui;

import android.app.Activity;
import android.view.View;

import common.DurationArithmetic;

/**
 * Click handler chosen by kind: 9 turns the screen of the given activity (the folder browser's
 * "↻" button); 10 runs the given task (the search screen's "TRAŽI" button, the same task the
 * keyboard's search action runs). Kinds 1-3 belong to the player's track and settings lists
 * (TrackAdapter's "auto" and "off" rows, OptionHolder's rows); they act on the player view that owns
 * those lists, which the app does not have yet, so they do nothing here.
 */
public final class RotateClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public RotateClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 9:
                DurationArithmetic.openFor((Activity) target);
                return;
            case 10:
                ((Runnable) target).run();
                return;
            default:
                return;
        }
    }
}
