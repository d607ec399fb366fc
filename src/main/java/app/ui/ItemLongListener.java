package app.ui;

import android.view.View;
import android.widget.Button;

import pe.allerix.iptv.MainActivity;

/**
 * Long press on a result row, by kind. Kind 1 (search results) toggles the item's favourite state
 * and says which way it went; the search button is kept to take focus if the row goes away.
 */
public final class ItemLongListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final Channel item;
    public final Button button;
    public final int kind;

    public ItemLongListener(MainActivity activity, Channel item, Button button, int kind) {
        this.activity = activity;
        this.item = item;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 1:
                activity.toggleFavorite(item);
                activity.showToast(activity.isFavorite(item) ? "Dodano u favorite" : "Uklonjeno iz favorita");
                if (!view.isAttachedToWindow() && button != null) {
                    button.requestFocus();
                }
                return true;
            default:
                return false;
        }
    }
}
