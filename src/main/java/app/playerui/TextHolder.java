/*
 * Holds a row's title view and its selection indicator for the speed and track lists, and makes
 * the row focusable when O.C_2.a_4 is below 26.
 */
package app.playerui;

import android.view.View;
import android.widget.TextView;

public final class TextHolder extends license.P_2 {
    public final View indicator;
    public final TextView titleView;

    public TextHolder(View itemView) {
        super(itemView);
        if (O.C_2.a_4 < 26) {
            itemView.setFocusable(true);
        }
        this.titleView = (TextView) itemView.findViewById(2131296396);
        this.indicator = itemView.findViewById(2131296357);
    }
}
