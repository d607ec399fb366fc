package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

/**
 * Long press on a result row, by kind. Kind 1 (search results, rows that start with "♥  " for
 * favourites) toggles the item's favourite state and redraws the row's mark. The search button
 * is kept with the row; other kinds leave the press to normal handling.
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
                boolean favorite = activity.isFavorite(item);
                if (view instanceof TextView) {
                    TextView row = (TextView) view;
                    String text = row.getText().toString();
                    if (text.startsWith("♥  ")) {
                        text = text.substring(3);
                    }
                    row.setText(favorite ? "♥  " + text : text);
                }
                activity.showToast(favorite ? "Dodano u favorite" : "Uklonjeno iz favorita");
                return true;
            default:
                return false;
        }
    }
}
