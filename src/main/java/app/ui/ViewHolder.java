/*
 * Holds one list cell's text and poster views, together with the Channel item and label the cell
 * currently shows.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public TextView badge;
    public TextView duration;
    public ImageView poster;
    public TextView title;
    public TextView info;
    public TextView subtitle;
    public Channel item;
    public String label;
}
