package app.playerui;

import android.app.Activity;
import android.view.View;

import common.DurationArithmetic;

/**
 * Click handler chosen by kind: 9 turns the screen of the given activity (the folder browser's
 * "↻" button); 10 runs the given task (the search screen's "TRAŽI" button, the same task the
 * keyboard's search action runs). Kinds 1-3 belong to the player's track and settings lists
 * (TrackAdapter's "auto" and "off" rows, OptionHolder's rows); they act on the ViewHost that owns
 * those lists, which kinds 1 and 3 find through the list holding the clicked row.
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
            case 1:
            case 3:
                ((ViewHost) ((View) view.getParent()).getTag()).trackHeaderClicked(kind == 1);
                return;
            case 2:
                ((OptionHolder) target).owner.settingClicked(((OptionHolder) target).owner.positionOf(view));
                return;
            default:
                return;
        }
    }
}
