/*
 * Reacts to every focus change in the window. In the media browser it records which of five
 * sections holds focus and can post a task that puts focus back on the selected server. In the
 * live screens it posts a FocusTask when focus lands outside the expected column. A focus change
 * that does not follow a recent key press also schedules a delayed return to the last focused
 * view. All checks read the activity's shared screen and focus state.
 */
package app.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/**
 * Global focus listener of the home screen: tracks the focused section of the
 * media browser and keeps focus on the live lists and the selected server.
 */
public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MainActivity activity;
    public final View view;

    public FocusChangeListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        long now = SystemClock.elapsedRealtime();
        // gap is -1 when no key has been recorded yet. Otherwise it is the milliseconds since the
        // last key press.
        long gap = activity.lastKeyTime > 0 ? now - activity.lastKeyTime : -1L;
        // a focus change within 450 ms of a key press counts as caused by the remote
        boolean dpadSourced = gap >= 0 && gap <= 450;
        if (dpadSourced) KeyEvent.keyCodeToString(activity.lastKeyCode);
        activity.describeView(oldFocus);
        activity.describeView(newFocus);
        if (oldFocus != null && oldFocus != newFocus) activity.onFocusLeft(oldFocus);

        boolean mediaHomeOpen = "media_browser_movie".equals(activity.currentScreen) || "media_browser_series".equals(activity.currentScreen);
        ArrayList listFocusWidgets = activity.navigationViews;
        if (mediaHomeOpen && !activity.isFullscreen && newFocus != null && !activity.focusLocked) {
            // The checks run in order and the first match wins: navigation views give 0, the
            // category column gives 1 (layoutMode 1 only), rows give 2, the content list gives 3
            // and the details panel gives 4. A view matching none leaves the section unchanged.
            if (listFocusWidgets.contains(newFocus)) activity.setFocusedSection(0);
            else if (activity.layoutMode == 1 && activity.categoryColumn != null && MainActivity.isInside(newFocus, activity.categoryColumn)) activity.setFocusedSection(1);
            else if (activity.rowViews.contains(newFocus)) activity.setFocusedSection(2);
            else if (activity.contentListView != null && MainActivity.isInside(newFocus, activity.contentListView)) activity.setFocusedSection(3);
            else if (activity.detailsPanel != null && MainActivity.isInside(newFocus, activity.detailsPanel)) activity.setFocusedSection(4);
        }

        boolean liveHomeOpen = "live_groups".equals(activity.currentScreen) || "live_channels".equals(activity.currentScreen);
        if (!activity.isFullscreen && liveHomeOpen) {
            // Which views count as expected depends on liveFocusColumn: 0 means the navigation
            // views, 2 means the channel views or their header, and anything else means views
            // inside the category column.
            boolean coveredByMediaFocus = newFocus != null && (activity.liveFocusColumn == 0 ? listFocusWidgets.contains(newFocus) : (activity.liveFocusColumn == 2 ? activity.channelViews.contains(newFocus) || newFocus == activity.channelHeader : MainActivity.isInside(newFocus, activity.categoryColumn)));
            // Focus inside the right column but off screen is also handed to FocusTask.
            if (!coveredByMediaFocus || MainActivity.isOffscreen(newFocus)) view.post(new FocusTask(activity, newFocus, 0));
        }

        if (!activity.isFullscreen && mediaHomeOpen && activity.restoreServerFocus && activity.selectedServerId != null && !activity.selectedServerId.isEmpty()) {
            boolean serverFocused = false;
            String focusedServerId = activity.selectedServerId;
            if (newFocus != null && focusedServerId != null && !focusedServerId.isEmpty() && newFocus.isAttachedToWindow()) {
                Object tag = null;
                try {
                    tag = newFocus.getTag();
                } catch (Throwable ignored) {
                }
                // A server view is recognised by a tag of the form "media_server:" followed by the
                // selected server id. A failing getTag counts as not focused.
                serverFocused = ("media_server:" + focusedServerId).equals(tag);
            }
            if (!serverFocused) {
                int serverIndex = activity.selectedServerIndex;
                String serverId = activity.selectedServerId;
                view.post(new ServerFocusTask(serverIndex, 1, serverId, activity));
            }
        }

        // When the change does not follow a recent key press, the last focused view gets focus
        // back after 140 ms.
        if (!activity.isFullscreen && mediaHomeOpen && (gap < 0 || gap > 450)) {
            view.postDelayed(new FocusTask(activity, activity.lastFocusedView, 1), 140);
        }
    }
}
