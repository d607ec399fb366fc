/*
 * Click handler for five kinds of button, with first and second holding each kind's arguments.
 * Kind 0 saves an M3U source from two text fields. Kind 1 opens a channel group and kind 2 plays
 * an archive range. Kind 3 shows the movie filter dialog. Any other kind runs a MediaUiTask, then
 * opens a series or plays an item.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class MainButtonListener implements android.view.View.OnClickListener {
    public final int kind;

    public final MainActivity activity;
    /**
     * Untyped so that one class can carry every kind's arguments; each branch casts them to the
     * types it expects, and a mismatch throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public MainButtonListener(MainActivity activity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(android.view.View v) {
        MainActivity act = activity;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                final EditText nameInput = (EditText) second;
                String[] strArr = MainActivity.stringTable;
                String url = ((EditText) first).getText().toString().trim();
                if (!MainActivity.isValidHttpUrl(url)) {
                    act.showToast("Unesite ispravan http/https URL");
                    break;
                }
                try {
                    // The source is stored as JSON with type m3u, the trimmed name (which may be
                    // empty) and the URL. Any exception from building or adding it shows a toast
                    // instead.
                    JSONObject obj = new JSONObject();
                    obj.put("type", "m3u");
                    obj.put("name", nameInput.getText().toString().trim());
                    obj.put("m3u_url", url);
                    act.addSource(obj);
                } catch (Exception e) {
                    act.showToast("Ne mogu spremiti listu");
                }
                break;
            }
            case 1: {
                String[] strArr = MainActivity.stringTable;
                Map.Entry<String, ArrayList<Channel>> entry = (Map.Entry<String, ArrayList<Channel>>) first;
                Channel channel = (Channel) second;
                // A group with no channels in hand is opened by its key; otherwise the channels
                // already listed are shown.
                if (entry.getValue().isEmpty()) {
                    act.openGroup(entry.getKey(), channel);
                } else {
                    act.showGroupItems(channel, entry.getKey(), entry.getValue());
                }
                break;
            }
            case 2: {
                String[] strArr = MainActivity.stringTable;
                act.playArchive((Channel) first, (ArchiveRange) second);
                break;
            }
            case 3: {
                String[] strArr = MainActivity.stringTable;
                // The same options array goes to the dialog and to DialogChoiceListener, together
                // with the filter button and the callback.
                String[] options = {"Sve", "Favoriti", "Pogledano", "Nepogledano"};
                new StyledAlertBuilder(act)
                        .setTitle("Filter filmova")
                        .setItems(options, new DialogChoiceListener(act, options, (Button) first, (ActionCallback) second, 1))
                        .show();
                break;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                ((MediaUiTask) first).run();
                Channel channel = (Channel) second;
                if ("series".equals(channel.type) && channel.isSeriesRoot && !channel.isEpisode) {
                    act.openSeries(channel);
                } else {
                    act.playItem(channel);
                }
                break;
            }
        }
    }
}
