package p2;

import android.content.Context;
import android.widget.LinearLayout;

/** Builds the plain containers the app's screens are made of. */
public final class LayoutFactory {
    private LayoutFactory() {
    }

    /**
     * A new empty LinearLayout with the given orientation: 0 (LinearLayout.HORIZONTAL) lays
     * children out in a row, 1 (LinearLayout.VERTICAL) in a column.
     */
    public static LinearLayout linearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }
}
