package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

import pe.allerix.iptv.MainActivity;

// Saves the hidden group set and refreshes the group list
public final class GroupDeleteListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String groupName;
    public final String categoryId;
    public final HashSet hiddenGroups;
    public final int groupCount;
    public final String source;

    public GroupDeleteListener(MainActivity activity, String groupName, String categoryId, HashSet hiddenGroups, int groupCount, String source) {
        this.activity = activity;
        this.groupName = groupName;
        this.categoryId = categoryId;
        this.hiddenGroups = hiddenGroups;
        this.groupCount = groupCount;
        this.source = source;

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity kotlin = activity;
        String group = groupName;
        String kotlinMainRuntime = categoryId;
        HashSet kotlinVodState = hiddenGroups;
        int kotlinContentController = groupCount;
        String kotlinLog = source;

        // Stores a copy, so later changes to hiddenGroups do not reach the set given to the
        // editor.
        SharedPreferences.Editor editor = kotlin.prefs.edit().putStringSet(MainActivity.buildDeletedGroupsKey(group, kotlinMainRuntime), new HashSet(kotlinVodState));
        editor.apply();

        ArrayList all = kotlin.groupCache.get(group);
        // A missing or empty cache entry is reloaded.
        if (all == null || all.isEmpty()) {
            all = kotlin.loadGroups(group);
        }

        // The filtered list is what gets cached. The view cache entry is dropped so it is rebuilt.
        all = kotlin.filterGroups(group, all);
        kotlin.groupCache.put(group, all);
        kotlin.groupViewCache.remove(group);

        // When group is the current section, the list is filtered once more before showing.
        if (group.equals(kotlin.currentSection())) {
            kotlin.showGroups(
                    kotlin.currentSection(),
                    kotlin.filterGroups(kotlin.currentSection(), all)
            );
        } else {
            kotlin.showGroups(group, all);
        }

        // Cleared after the groups are shown. groupCount is used only in the toast.
        kotlin.groupFilter = "";
        kotlin.showToast("Obrisano grupa: " + kotlinContentController);
        kotlin.reopenGroupManager(kotlinMainRuntime, kotlinLog);
    }
}
