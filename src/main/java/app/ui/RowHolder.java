/*
 * Holds references to one list row's icon, title, subtitle and container layout.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public LinearLayout layout;
}
