/*
 * Handles a click in one of six ways picked by kind. It casts owner and the slots first, second
 * and third to whatever that kind needs, so every construction must pass objects that match its
 * kind or onClick throws ClassCastException. Track rows (kind 0) apply a choice through the player
 * and close the host dialog. The MainActivity kinds switch sources, toggle favorites, start a
 * search on the activity's executor, open a sort menu, or save an edited source. No state is kept
 * between clicks beyond the constructor arguments.
 */
package app.playerui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import L.Y_2;
import L.Z_2;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

import app.ui.ActionCallback;
import app.ui.BackgroundTask;
import app.ui.Channel;
import app.ui.DialogChoiceListener;
import app.ui.StyledAlertBuilder;

// Click listener whose action depends on kind: 0 track choice, 1 source switch, 2 source edit,
// 3 favorite toggle, 4 search, otherwise sort order menu.
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    /**
     * Untyped slots whose meaning depends on kind. For kind 0 they are the player, the track group
     * and the TrackItem; for kind 1 they are the source id, the source JSON and the channel list.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogClickListener(Object owner, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View v) {
        Object owner = this.owner;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        switch (kind) {
            case 0: {
                TrackAdapter trackAdapter = (TrackAdapter) owner;
                L.e_2 player = (L.e_2) first;
                // When the player's g(29) check fails, the click does nothing and the dialog stays
                // open.
                if (player.g(29)) {
                    // Builds new parameters from the player's current S() value, adds a Z_2
                    // pairing the group in second with the item's groupIndex, calls h with the
                    // group's b.c and false, and hands the built k_2 to n0 on the player.
                    n0.j_2 params = new n0.j_2(((U.G_2) player).S());
                    TrackItem item = (TrackItem) third;
                    params.e(new Z_2((Y_2) second, j3.E_2.v(item.groupIndex)));
                    params.h(item.trackInfo.b.c, false);
                    ((U.G_2) player).n0(new n0.k_2(params));
                    String str = item.label;
                    // Only mode 0 records the chosen label, into slot 1 of the host's audioOptions
                    // subtitles; other modes go straight to dismissing the dialog.
                    switch (trackAdapter.mode) {
                        case 0:
                            trackAdapter.host.audioOptions.subtitles[1] = str;
                            break;
                    }
                    trackAdapter.context.dialog.dismiss();
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner;
                // The source is re-applied only when its id differs from the stored
                // active_source_id, which is empty when unset. Clicking the source that is already
                // active just shows its channel list again without applySource.
                String currentSourceId = activity.prefs.getString("active_source_id", "");
                if (!((String) first).equals(currentSourceId)) {
                    activity.activeSourceId = (String) first;
                    activity.applySource((JSONObject) second, false);
                }
                activity.showChannelList("Svi kanali", (ArrayList) third);
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) owner;
                Channel channel = (Channel) first;
                activity.toggleFavorite(channel);
                // On the favorites screen the list is rebuilt, since the toggled channel may need
                // to go. Elsewhere only the star button is updated in place, and isFavorite is
                // read after the toggle so the glyph and description show the new state.
                if ("OMILJENI".equals((String) second)) {
                    activity.refreshFavorites();
                } else {
                    ((Button) third).setText(activity.isFavorite(channel) ? "\u2605" : "\u2606");
                    ((Button) third).setContentDescription(activity.isFavorite(channel) ? "Ukloni iz omiljenih" : "Dodaj u omiljene");
                }
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) owner;
                EditText box = (EditText) first;
                // The query is trimmed and kept in activity.searchQuery before the box is emptied,
                // unfocused and the keyboard hidden. This order keeps the typed text from being
                // lost.
                activity.searchQuery = box.getText().toString().trim();
                box.setText("");
                box.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
                activity.prepareSearch();
                String q = activity.searchQuery;
                String provider = activity.currentSourceId();
                // Each click increments searchSerial and passes the new value to the task, so
                // every submitted search carries its own sequence number.
                int seq = ++activity.searchSerial;
                // The query is already trimmed, so input of only spaces lands here: the third
                // callback runs and the normal view is restored instead of searching.
                if (q.trim().isEmpty()) {
                    ((ActionCallback) third).run();
                    activity.restoreSearchView();
                } else {
                    // Any running search is cancelled with interruption before the new one is
                    // submitted, so searchFuture tracks only the latest task.
                    if (activity.searchFuture != null) {
                        activity.searchFuture.cancel(true);
                    }
                    activity.searchFuture = activity.searchExecutor.submit(new BackgroundTask(activity, provider, q, seq, (LinearLayout) second, (ActionCallback) third, 6));
                }
                return;
            }
            // Although this default appears before case 2, it is reached only for kinds no case
            // label matches; kind 2 still goes to its own case below.
            default: {
                MainActivity activity = (MainActivity) owner;
                ArrayList<Channel> channels = (ArrayList<Channel>) first;
                boolean hasYear = false;
                // Scans every channel without stopping early. The fourth, date-based option is
                // offered only if at least one dateOf value is positive.
                for (Channel m : channels) {
                    if (MainActivity.dateOf(m) > 0L) {
                        hasYear = true;
                    }
                }
                String[] options = hasYear ? new String[]{"Izvorni redoslijed", "A\u2013Z", "Z\u2013A", "Datum \u2193"} : new String[]{"Izvorni redoslijed", "A\u2013Z", "Z\u2013A"};
                AlertDialog.Builder b = new StyledAlertBuilder(activity).setTitle("Redoslijed filmova");
                Button status = (Button) second;
                ActionCallback draw = (ActionCallback) third;
                // DialogChoiceListener kind 0 receives the same options array, so index 3 exists
                // only when the date option was added.
                b.setItems(options, new DialogChoiceListener(activity, options, status, draw, 0)).show();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) owner;
                EditText nameField = (EditText) third;
                JSONObject oldSource = (JSONObject) second;
                String url = ((EditText) first).getText().toString().trim();
                String m;
                // An invalid URL leaves the source untouched and only shows the toast.
                if (!MainActivity.isValidUrl(url)) {
                    m = "Provjerite URL";
                } else {
                    try {
                        // Works on a copy made by reparsing the old source's JSON text, so
                        // oldSource keeps its fields if a put or saveSource throws, and the catch
                        // then shows the error toast. On success the method returns without a
                        // toast.
                        JSONObject evt = new JSONObject(oldSource.toString());
                        evt.put("name", nameField.getText().toString().trim());
                        evt.put("m3u_url", url);
                        activity.saveSource(evt);
                        return;
                    } catch (Exception e) {
                        m = "Ne mogu spremiti izmjene";
                    }
                }
                activity.showToast(m);
            }
        }
    }
}
