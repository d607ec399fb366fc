package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dialog item listener: with {@link #index} 0 it runs the clicked item's
 * {@link Runnable}, otherwise it clicks the clicked item's {@link TextView}.
 */
public final class ListItemClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final ArrayList actions;

    public ListItemClickListener(int index, ArrayList actions) {
        this.index = index;
        this.actions = actions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the item's position in the dialog, so actions must follow the same order. A
        // wrong element type throws ClassCastException.
        switch (index) {
            case 0:
                ((Runnable)
                        actions.get(which)).run();
                return;
            default:
                ((TextView) actions.get(which)).performClick();
                return;
        }
    }
}
