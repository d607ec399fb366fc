/*
 * Holds the title, subtitle and icon views of one options row and makes the whole row clickable
 * through RotateClickListener kind 2, which receives this holder. The row is made focusable
 * explicitly when O.C_2.a_4 is below 26.
 */
package app.playerui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class OptionHolder extends license.P_2 {
    public final ImageView iconView;
    public final TextView subtitleView;
    public final TextView titleView;
    public final ViewHost owner;

    public OptionHolder(ViewHost owner, View itemView) {
        super(itemView);
        this.owner = owner;
        if (O.C_2.a_4 < 26) {
            itemView.setFocusable(true);
        }
        this.titleView = (TextView) itemView.findViewById(2131296371);
        this.subtitleView = (TextView) itemView.findViewById(2131296393);
        this.iconView = (ImageView) itemView.findViewById(2131296369);
        itemView.setOnClickListener(new RotateClickListener(this, 2));
    }
}
