/*
 * Runs one of four click actions, chosen by which constructor built the listener. Each constructor
 * fixes kind and stores its arguments in the same three Object fields (textView, frame,
 * container), and onClick casts them back by kind. Kind 0 makes a source active and opens its
 * server browser. Kind 1 switches source if needed, then plays or lists a group. Kind 2 shows the
 * active source's favorite movies, and kind 3 asks to confirm deleting the checked groups.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final MainActivity activity;
/**
 * These three fields change meaning with kind. Kind 0: container is the source JSON, frame the
 * server URL, textView the API key. Kind 1: container is the source, textView the item list, frame
 * the title. Kind 2: frame, textView and container are the body, path label and list views. Kind
 * 3: frame is the type, container the checkbox map, textView the title.
 */
public final Object textView;
public final Object frame;
public final Object container;
public final String sourceId;
    // Odabire koju akciju klik izvodi; postavlja ga konstruktor (0..3).
    public final int kind;

    public ActionClickListener2(MainActivity activity, String sourceId, JSONObject source, String serverUrl, String apiKey) {
        this.kind = 0;
        this.activity = activity;
        this.sourceId = sourceId;
        this.container = source;
        this.frame = serverUrl;
        this.textView = apiKey;
    }

    public ActionClickListener2(MainActivity activity, String sourceId, JSONObject source, ArrayList files, String title) {
        this.kind = 1;
        this.activity = activity;
        this.sourceId = sourceId;
        this.container = source;
        this.textView = files;
        this.frame = title;
    }

    /**
     * Kind 2 keeps only view references and the source id; the favorites list is built fresh on
     * each click.
     */
    public ActionClickListener2(MainActivity activity, FrameLayout body, TextView pathText, LinearLayout list, String sourceId) {
        this.kind = 2;
        this.activity = activity;
        this.frame = body;
        this.textView = pathText;
        this.container = list;
        this.sourceId = sourceId;
    }

    public ActionClickListener2(MainActivity activity, String sourceId, String type, LinkedHashMap checks, String title) {
        this.kind = 3;
        this.activity = activity;
        this.sourceId = sourceId;
        this.frame = type;
        this.container = checks;
        this.textView = title;
    }

    @Override public void onClick(View v) {
        String sourceId = this.sourceId;
        MainActivity activity = this.activity;
        Object textView = this.textView;
        Object container = this.container;
        Object frame = this.frame;
        switch (kind) {
            case 0: {
// The switch flags and generation are set before applySource, and the generation is bumped again
// after it. Anything that saved the generation before the click therefore sees a different value.
activity.switchingSourceId = sourceId;
                        activity.sourceSwitchActive = true;
                        activity.sourceSwitchGeneration++;
                        activity.lastClickedView = v;
                        activity.markActive(v);
                        JSONObject refreshed = (JSONObject) container;
                        // Compares the JSON's own "id" with the active source, not the sourceId
                        // field, so an already active source is not applied again.
                        if (!refreshed.optString("id", "").equals(activity.getActiveSourceId())) activity.applySource(refreshed);
                        activity.sourceSwitchActive = false; activity.sourceSwitchGeneration++;
                        // browseMode is set before openServerBrowser is called, so the browser
                        // opens in mode 2.
                        activity.browseMode = 2;
                        activity.openServerBrowser((String) frame, (String) textView);
                return;
            }
            case 1: {
// Compares against the stored "active_source_id" preference, with an empty default. Only on a
// mismatch are selectedSourceId and the active source changed.
if (!sourceId.equals(activity.prefs.getString("active_source_id", ""))) { activity.selectedSourceId = sourceId; activity.switchSource((JSONObject) container, false); }
                        @SuppressWarnings("unchecked")
                        ArrayList<Channel> group = (ArrayList<Channel>) textView;
                        // A group of exactly one non-null item with directPlay set is played at
                        // once. A group of two items, or one without directPlay, opens a list
                        // titled by frame.
                        if (group.size() == 1 && group.get(0) != null && group.get(0).directPlay) activity.playItem(group.get(0)); else activity.showItemList((String) frame, group);
                return;
            }
            case 2: {
final String[] favoritePathParts = MainActivity.stringTable;
MainActivity owner = this.activity;
ArrayList<Channel> favorites = new ArrayList<>();
// Keeps only saved favorites of type "movie" whose sourceId equals the active source, in stored
// order.
for (Channel favorite : owner.loadItemList("favorite_items", false)) if ("movie".equals(favorite.type) && owner.getActiveSourceId().equals(favorite.sourceId)) favorites.add(favorite);
owner.setScreen(3); owner.showItemsPanel((FrameLayout) frame, (TextView) textView, (LinearLayout) container, "Omiljeni filmovi", favorites, sourceId, null);
                return;
            }
            case 3: {
final String[] groupDeletePathParts = MainActivity.stringTable;
final String deleteSourceId = sourceId, deleteType = (String) frame;
MainActivity manager = this.activity;
// The checked group names are added to the set returned here. That set, not a new one, goes to the
// confirm listener.
final HashSet<String> hidden = manager.getDeletedGroups(deleteSourceId, deleteType);
int checkedCount = 0;
// Each map value is the group name of its checkbox. For example, three boxes with two checked give
// checkedCount 2, and both names are added.
for (Map.Entry<CheckBox, String> entry : ((LinkedHashMap<CheckBox, String>) container).entrySet()) if (entry.getKey().isChecked()) { checkedCount++; hidden.add(entry.getValue()); }
// With nothing checked, no dialog appears and no listener is created.
if (checkedCount == 0) { manager.showToast("Nijedna grupa nije označena"); return; }
// The deletion runs only in GroupDeleteListener on the positive button. The negative button has no
// listener of its own.
new StyledAlertBuilder(manager).setTitle("Izbriši grupe").setMessage("Označenih grupa: " + checkedCount + ". Biće uklonjene iz lokalne liste i neće se vratiti nakon refresh-a servera.").setNegativeButton("Odustani", null).setPositiveButton("Izbriši", new GroupDeleteListener(manager, deleteSourceId, deleteType, hidden, checkedCount, (String) textView)).show();
                return;
            }
        }
    }
}
