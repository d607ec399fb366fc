/*
 * One click listener serving four click targets chosen by kind: an ia0 image tap, opening a
 * MainActivity item from a string array, inserting text at an EditText's selection, or toggling a
 * channel's favourite. The two stored objects are cast to that kind's types only when the click
 * arrives, so a wrong pairing fails at click time.
 */
package app.dispatch2;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.inmobi.media.ads.network.inmobiJson.model.Image;
import com.inmobi.media.ia0;

import pe.allerix.iptv.MainActivity;

import app.ui.ChannelListAdapter2;
import app.ui.Channel;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object thisRef;
    public final Object thisRef2;

    /**
     * Unlike the other dispatchers, kind comes first here, then the receiver, then its payload.
     */
    public ClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.thisRef = obj;
        this.thisRef2 = obj2;
    }

    @Override public final void onClick(View view) {
        Object obj = this.thisRef2;
        Object obj2 = this.thisRef;
        switch (kind) {
            case 0:
                ia0.a((ia0) obj2, (Image) obj, view);
                return;
            case 1:
                String[] strings = MainActivity.stringTable;
                MainActivity mainActivity = (MainActivity) obj2;
                mainActivity.getClass();
                String[] parts = (String[]) obj;
                // parts must hold at least four entries: indexes 2 and 3 are passed as the item's
                // two arguments, and a shorter array throws.
                mainActivity.openItem(parts[2], parts[3]);
                return;
            case 2:
                String[] strings2 = MainActivity.stringTable;
                EditText editText = (EditText) obj2;
                // A null EditText makes the click do nothing.
                if (editText != null) {
                    // A selection of -1 (no cursor) is clamped to 0, and start and end are put in
                    // order. So a backward selection from 8 to 3 replaces the range 3 to 8.
                    int max = Math.max(0, editText.getSelectionStart());
                    int max2 = Math.max(0, editText.getSelectionEnd());
                    int max3 = Math.max(max, max2);
                    int min = Math.min(max, max2);
                    Editable text = editText.getText();
                    String str = (String) obj;
                    // The text replaces the selection, or is simply inserted when start equals
                    // end.
                    text.replace(min, max3, str);
                    try {
                        // Puts the cursor after the inserted text, capped at the text length. A
                        // failure is ignored so that focus is still requested.
                        editText.setSelection(Math.min(text.length(), min + str.length()));
                    } catch (Exception ignored) {
                    }
                    editText.requestFocus();
                    return;
                }
                return;
            default:
                ChannelListAdapter2 channelListAdapter2 = (ChannelListAdapter2) obj2;
                channelListAdapter2.getClass();
                String[] strings3 = MainActivity.stringTable;
                // The favourite change goes through the adapter's activity, so the adapter itself
                // holds no favourite state.
                channelListAdapter2.activity.toggleFavorite((Channel) obj);
                // Redraws the list so the star shows the favourite.
                channelListAdapter2.notifyDataSetChanged();
        }
    }
}
