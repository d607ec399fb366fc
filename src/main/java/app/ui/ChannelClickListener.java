/*
 * Handles a tap on a group entry: it stores the tapped label on the activity, switches the
 * activity to this listener's source when that differs from the current one, and then either plays
 * the entry's only channel or shows the channel list for that label. The label read from items at
 * the tapped position is also the key into channelsByName, so both collections must be built from
 * the same labels.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class ChannelClickListener implements AdapterView.OnItemClickListener {
    public final JSONObject json;
    public final ArrayList items;
    public final MainActivity activity;
    public final String groupName;
    public final LinkedHashMap channelsByName;

    public ChannelClickListener(MainActivity activity, ArrayList items, String groupName, JSONObject json, LinkedHashMap channelsByName) {
        this.activity = activity;
        this.items = items;
        this.groupName = groupName;
        this.json = json;
        this.channelsByName = channelsByName;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String[] strings = MainActivity.stringTable;
        MainActivity mainActivity = this.activity;
        String fourSpacePlusChannelName = (String) items.get(position);
        mainActivity.currentCategoryLabel = AppText.StringConcat.concat("    ", fourSpacePlusChannelName);
        String group = this.groupName;
        // applySource runs only when the source changes, so repeated taps within the same source
        // do not reapply the JSON data.
        if (!group.equals(mainActivity.getCurrentSource())) {
            mainActivity.selectedSource = group;
            mainActivity.applySource(this.json);
        }
        // A label missing from the map gives null here, and a null list falls through to
        // showChannelList.
        ArrayList channelList = (ArrayList) this.channelsByName.get(fourSpacePlusChannelName);
        // A single directly playable entry is started right away instead of opening the list
        if (channelList != null && channelList.size() == 1 && channelList.get(0) != null && ((Channel) channelList.get(0)).playDirectly) {
            mainActivity.playChannel((Channel) channelList.get(0));
        } else {
            mainActivity.showChannelList(fourSpacePlusChannelName, channelList);
        }
    }
}
