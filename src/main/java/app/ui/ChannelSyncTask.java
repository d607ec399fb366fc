/*
 * Runs one of two channel maintenance jobs, picked by which constructor was used; both
 * constructors take the same values in a different order. Mode 0 resolves channels in list order
 * against a portal key built from the first channel. It saves the attempted order when anything
 * resolved, asks for a retry of the misses, updates the activity's pending-key and check-time
 * maps, and posts BackgroundTask3. Mode 1 waits for the UI to go idle, runs recoverChannels,
 * records attempt and success times in prefs, and posts TaggedRunnable. Each mode resets its
 * running flag in a finally block.
 */
package app.ui;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.player.TaggedRunnable;
import pe.allerix.iptv.MainActivity;

public final class ChannelSyncTask implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final ArrayList channels;
    public final String listKey;
    public final String sourceId;
    public final ListView listView;

    public ChannelSyncTask(MainActivity activity, ArrayList channels, String listKey, String sourceId, ListView listView) {
        mode = 0;
        this.activity = activity;
        this.channels = channels;
        this.listKey = listKey;
        this.sourceId = sourceId;
        this.listView = listView;
    }

    public ChannelSyncTask(MainActivity activity, String listKey, ArrayList channels, String sourceId, ListView listView) {
        mode = 1;
        this.activity = activity;
        this.listKey = listKey;
        this.channels = channels;
        this.sourceId = sourceId;
        this.listView = listView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final ArrayList channels = this.channels;
                final String listKey = this.listKey;
                final String sourceId = this.sourceId;
                final ListView listView = this.listView;
                String[] strArr = MainActivity.stringTable;
                ArrayList<Channel> newOrdered = new ArrayList<>();
                try {
                    // Expects a non-empty list: get(0) throws on an empty one, though the finally
                    // block still runs. A null from portalParts skips all resolving and leaves
                    // newOrdered empty.
                    String[] dNext = MainActivity.portalParts((Channel) channels.get(0));
                    if (dNext != null) {
                        String baseId = activity.buildPortalKey(dNext[0], dNext[1], dNext[2]);
                        int matched = 0;

                        // Stop early when the UI gets busy or the first few channels all fail.
                        for (int k = 0; k < channels.size() && !activity.isUiBusy(700); k++) {
                            Channel c = (Channel) channels.get(k);
                            newOrdered.add(c);
                            if (activity.resolveChannel(c, dNext[0], dNext[1], baseId)) {
                                matched++;
                            }
                            // With no match at all, the loop stops after indices 0 to 3, so at
                            // most four channels are tried. One early success lets it run to the
                            // end, or until the UI is busy.
                            if (matched == 0 && k >= 3) break;
                        }
                        // newOrdered holds every attempted channel, resolved or not, and is saved
                        // only when at least one resolved. The timestamp is stored under sourceId,
                        // and write failures are ignored.
                        if (matched > 0 && !newOrdered.isEmpty()) {
                            activity.saveChannels(listKey, new ArrayList<>(newOrdered), false);
                            try { activity.prefs.edit().putLong(sourceId, System.currentTimeMillis()).apply(); } catch (Throwable ignored) {}
                        }
                        // A retry is requested whenever any attempted channel failed to resolve,
                        // including when none resolved.
                        if (!newOrdered.isEmpty() && matched < newOrdered.size()) {
                            activity.retryUnresolved(listKey, new ArrayList<>(newOrdered), listView);
                        }
                    }
                } finally {
                    long endTime = System.currentTimeMillis();
                    // Pending keys are removed for every input channel, tried or not, but check
                    // times are recorded only for attempted ones. Both use listKey plus the
                    // trimmed name and are changed under the pendingChannelKeys lock.
                    synchronized(activity.pendingChannelKeys) {
                        for (int i2 = 0, size = channels.size(); i2 < size; i2++) {
                            activity.pendingChannelKeys.remove(listKey + "|" + ((Channel) channels.get(i2)).name.trim());
                        }

                        for (int i3 = 0, size = newOrdered.size(); i3 < size; i3++) {
                            activity.channelCheckTimes.put(listKey + "|" + newOrdered.get(i3).name.trim(), endTime);
                        }
                    }

                    activity.channelSyncRunning = false;
                    // BackgroundTask3 receives both the attempted list and the full input list.
                    activity.runOnUiThread(new BackgroundTask3(activity, listView, listKey, newOrdered, channels, 9));
                }
                return;
            }
            default: {
                final String listKey = this.listKey;
                final ArrayList channels = this.channels;
                final String sourceId = this.sourceId;
                final ListView listView = this.listView;
                final MainActivity activity = this.activity;
                final AtomicBoolean recoveryActive = activity.recoveryRunning;
                try {
                    int viewWaitPolls = 0;
                    // Wait at most 20 polls while the UI is busy.
                    while (activity.isUiBusy(1200) && viewWaitPolls++ < 20) {
                        // Each poll sleeps 350 ms, so the wait lasts about 7 s at most. An
                        // interrupt restores the flag and returns, and recoveryRunning is still
                        // cleared below.
                        try { Thread.sleep(350L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
                    }
                    // If the UI is still busy after the polls, the job gives up without recording
                    // an attempt.
                    if (activity.isUiBusy(1200)) return;
                    // The attempt time is stored before recovery runs. The _success time is
                    // written only when the playable count rises, for example from 10 to 12.
                    activity.prefs.edit().putLong(listKey + "_attempt", System.currentTimeMillis()).apply();
                    int oldCount = activity.countPlayable(channels);
                    int newCount = activity.recoverChannels(oldCount, sourceId, channels, channels);
                    if (newCount > oldCount) {
                        activity.prefs.edit().putLong(listKey + "_success", System.currentTimeMillis()).apply();
                    }
                    activity.runOnUiThread(new TaggedRunnable(28, activity, listView, sourceId));
                } finally {
                    recoveryActive.set(false);
                }
                return;
            }
        }
    }
}
