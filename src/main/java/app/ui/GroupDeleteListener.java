/*
 * When the dialog is confirmed, saves a copy of the hidden-group set under a key built from the
 * group name and category. It then reloads that group list from the cache, or loads it fresh if
 * the cache is missing or empty, filters it, caches it and redisplays it. Finally it clears the
 * group filter, shows the deleted count and reopens the group manager for the same category and
 * source.
 */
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
        // The editor receives a new HashSet, so later changes to hiddenGroups don't change what
        // was stored.
        SharedPreferences.Editor editor = activity.prefs.edit().putStringSet(MainActivity.buildDeletedGroupsKey(groupName, categoryId), new HashSet(hiddenGroups));
        editor.apply();

        ArrayList all = activity.groupCache.get(groupName);
        if (all == null || all.isEmpty()) {
            all = activity.loadGroups(groupName);
        }

        all = activity.filterGroups(groupName, all);
        activity.groupCache.put(groupName, all);
        // The cached view was built from the older list, so it is discarded along with that list.
        activity.groupViewCache.remove(groupName);

        // When the group is the current section, the list is filtered once more before showing.
        if (groupName.equals(activity.currentSection())) {
            activity.showGroups(
                    activity.currentSection(),
                    activity.filterGroups(activity.currentSection(), all)
            );
        } else {
            activity.showGroups(groupName, all);
        }

        activity.groupFilter = "";
        activity.showToast("Obrisano grupa: " + groupCount);
        activity.reopenGroupManager(categoryId, source);
    }
}
