/*
 * Runnable that carries a group name, a title and a channel list to MainActivity and does one of
 * four things chosen by mode. Modes 0 and 2 load the group's channels, and mode 2 first lowers the
 * running thread to background priority. Mode 1 shows the list only while the activity is alive
 * and its list is visible, unlocked and not suppressed. Any other mode clears loadScheduled and
 * shows the list only if the group is still the current source on the live-channels screen. The
 * four-argument constructor always sets mode 1.
 */
package app.ui;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final ArrayList items;
    public final MainActivity activity;
    public final String groupName;
    public final String title;

    public MainActivityTask(MainActivity activity, int mode, String groupName, ArrayList items, String title) {
        this.mode = mode;
        this.activity = activity;
        this.groupName = groupName;
        this.title = title;
        this.items = items;
    }

    public MainActivityTask(MainActivity activity, String groupName, ArrayList items, String title) {
        this.mode = 1;
        this.activity = activity;
        this.groupName = groupName;
        this.items = items;
        this.title = title;
    }

    @Override
    public final void run() {
        ArrayList channels = this.items;
        String source = this.title;
        String ownerName = this.groupName;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                activity.loadGroupChannels(ownerName, source, channels);
                return;
            }
            case 1: {
                String[] strings = MainActivity.stringTable;
                try {
                    // The state is checked when the task runs, not when it was posted; if the
                    // check fails, the group's entry stays in pendingLoads.
                    if (!activity.isFinishing() && !activity.isDestroyed() && activity.listVisible && !activity.listLocked && !activity.listSuppressed) {
                        // The group leaves pendingLoads before preparing and showing, and any
                        // exception from these calls is swallowed.
                        activity.pendingLoads.remove(ownerName);
                        activity.prepareChannels(channels);
                        activity.showChannelList(source, channels);
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            case 2: {
                // setThreadPriority affects whichever thread runs this task, so running mode 2 on
                // the UI thread would lower the UI thread's priority.
                String[] strings = MainActivity.stringTable;
                try {
                    // Background load at low priority
                    android.os.Process.setThreadPriority(10);
                    activity.loadGroupChannels(ownerName, source, channels);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            default:
                // The flag is cleared before the screen check, so a result that is no longer
                // wanted still ends the pending schedule.
                activity.loadScheduled = false;
                System.currentTimeMillis();
                // A result for another source, or one arriving while another screen is shown, is
                // dropped without being displayed.
                if (ownerName.equals(activity.getCurrentSource()) && "live_channels".equals(activity.currentScreen)) {
                    activity.showChannelList(source, channels);
                    return;
                }
                return;
        }
    }
}
