/*
 * Click handler for the local media screen whose kind chooses the action. Kind 0 opens the
 * activity's options menu, and any other kind shows the player chooser through DurationArithmetic
 * with the activity.
 */
package app.ui;

import common.DurationArithmetic;
import pe.allerix.iptv.LocalMediaActivity;

public final class LocalMediaClickListener implements android.view.View.OnClickListener {
    public final int kind;

    public final LocalMediaActivity activity;

    public LocalMediaClickListener(LocalMediaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        LocalMediaActivity act = activity;
        switch (kind) {
            case 0: {
                int i2 = LocalMediaActivity.INITIAL_INDEX;
                act.showOptionsMenu();
                break;
            }
            default: {
                int i = LocalMediaActivity.INITIAL_INDEX;
                act.getClass();
                DurationArithmetic.showPlayerChooser(act);
                break;
            }
        }
    }
}
