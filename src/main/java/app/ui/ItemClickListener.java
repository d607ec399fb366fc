/*
 * Handles clicks for two kinds of UI. Kinds 0 and 1 step the item panel to the previous or next
 * entry of the activity's panelItems. Kind 2 selects a playlist source, storing the choice in
 * several MainActivity fields. It then compares the source with the saved active_source_id
 * preference and with the expanded source to decide whether to collapse, expand or open it.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class ItemClickListener implements android.view.View.OnClickListener {
    public final int kind;

    public final MainActivity activity;
    public final String sourceId;
    public final int index;
    /**
     * Holds the panel LinearLayout for kinds 0 and 1, and the source's JSONObject for kind 2.
     */
    public final Object data;

    public ItemClickListener(MainActivity activity, LinearLayout layout, int index, String sourceId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = layout;
        this.index = index;
        this.sourceId = sourceId;
    }

    /**
     * Builds a kind 2 source listener.
     */
    public ItemClickListener(int index, String itemId, JSONObject item, MainActivity activity) {
        this.kind = 2;
        this.activity = activity;
        this.sourceId = itemId;
        this.index = index;
        this.data = item;
    }

    @Override
    public void onClick(android.view.View v) {
        Object data = this.data;
        int index = this.index;
        String sourceId = this.sourceId;
        MainActivity act = activity;
        switch (kind) {
            case 0: {
                // index is the shown item's position, so index 3 shows item 2 here and item 4 in
                // kind 1; List.get throws if that neighbor is out of range.
                Channel channel = (Channel) act.panelItems.get(index - 1);
                act.showItemPanel((LinearLayout) data, channel, sourceId);
                break;
            }
            case 1: {
                Channel channel2 = (Channel) act.panelItems.get(index + 1);
                act.showItemPanel((LinearLayout) data, channel2, sourceId);
                break;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                act.selectedSourceId = sourceId;
                act.selectedSourceIndex = index;
                // An empty id counts as no selection.
                act.hasSelectedSource = !sourceId.isEmpty();
                act.lastSourceId = act.selectedSourceId;
                if (v instanceof TextView) {
                    CharSequence text = ((TextView) v).getText();
                    if (text != null) {
                        act.focusedLabel = text.toString();
                    }
                }
                act.liveFocusView = v;
                act.liveFocusColumn = 1;
                act.markActive(v);
                String selectedUrl = act.prefs.getString("active_source_id", "");
                boolean isSelected = sourceId.equals(selectedUrl);
                // A second click on the active, expanded source collapses it.
                if (isSelected && sourceId.equals(act.expandedSourceId)) {
                    act.expandedSourceId = "";
                    act.openScreen(MainActivity.screenKey("live", act.sourceKey(selectedUrl)));
                    act.collapseSource(sourceId);
                } else if (isSelected) {
                    act.expandedSourceId = sourceId;
                    act.openScreen(MainActivity.screenKey("live", act.sourceKey(sourceId)));
                } else {
                    act.expandedSourceId = sourceId;
                    act.openSource((JSONObject) data, true);
                }
                break;
            }
        }
    }
}
