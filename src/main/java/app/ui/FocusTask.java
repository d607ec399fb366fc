/*
 * Moves or repairs remote focus in MainActivity, with mode choosing one of three behaviours. Mode
 * 0 restores a highlighted list item on the live groups and channels screens. Mode 1 pulls lost or
 * stray focus back into content on the movie and series browsers. Every other mode focuses the
 * given view or falls back to restoreDefaultFocus. All modes read and write MainActivity's shared
 * focus state (focusLocked, currentScreen, liveLayoutMode, lastFocusedView) and call View methods,
 * so the task needs the UI thread. Failures are caught, so an attempt that throws simply stops.
 */
package app.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import pe.allerix.iptv.MainActivity;

public final class FocusTask implements Runnable {

    public final MainActivity activity;

    /**
     * The view the task acts on: in mode 0 its state is refreshed alongside the chosen item, in
     * mode 1 it is the first candidate, and in other modes it is the view to focus.
     */
    public final View view;

    /**
     * Selects the branch in run: 0 and 1 have their own logic, while 2, 3 and any other value
     * share the focus-or-restore path.
     */
    public final int mode;

    public FocusTask(MainActivity mainActivity, View view, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View candidate = null;
        View target = this.view;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                try {
                    // Mode 0 does nothing while focusLocked is set or when the screen is neither
                    // of the two live list screens.
                    if (!mainActivity.focusLocked && ("live_groups".equals(mainActivity.currentScreen) || "live_channels".equals(mainActivity.currentScreen))) {
                        View currentFocus = mainActivity.getCurrentFocus();
                        // If focus already sits on a list item, only the visual state of that item
                        // and of the target is refreshed, and no new candidate is sought.
                        if (mainActivity.isListItem(currentFocus)) {
                            mainActivity.refreshItemState(currentFocus);
                            mainActivity.refreshItemState(target);
                        } else {
                            // Candidates are tried in order: the last played channel (layout 1
                            // with restore enabled and a non-empty key), then lastFocusedView if
                            // it is still a list item, then the layout's default view.
                            if (mainActivity.liveLayoutMode == 1 && mainActivity.restoreLastChannel) {
                                String lastChannelKey = mainActivity.lastChannelKey;
                                if (lastChannelKey != null && !lastChannelKey.isEmpty()) {
                                    candidate = mainActivity.findChannelView(mainActivity.lastChannelKey);
                                }
                            }
                            if (candidate == null) {
                                View lastFocused = mainActivity.lastFocusedView;
                                if (lastFocused != null && mainActivity.isListItem(lastFocused)) {
                                    candidate = mainActivity.lastFocusedView;
                                }
                            }
                            if (candidate == null) {
                                int layoutMode = mainActivity.liveLayoutMode;
                                // Layout 0 uses the groups view, 2 the grid view, and any other
                                // value, including 1, the channels view.
                                if (layoutMode == 0) {
                                    candidate = mainActivity.getGroupsFocusView();
                                } else if (layoutMode == 2) {
                                    candidate = mainActivity.getGridFocusView();
                                } else {
                                    candidate = mainActivity.getChannelsFocusView();
                                }
                            }
                            // A detached candidate, or one that already has focus, is skipped.
                            // This branch records, refreshes and scrolls to the candidate without
                            // calling requestFocus on it.
                            if (candidate != null && candidate.isAttachedToWindow() && candidate != mainActivity.getCurrentFocus()) {
                                mainActivity.lastFocusedView = candidate;
                                mainActivity.refreshItemState(target);
                                mainActivity.refreshItemState(candidate);
                                mainActivity.scrollIntoView(candidate);
                            }
                        }
                    }
                } catch (Throwable unused) {
                }
                return;
            case 1:
                try {
                    // Mode 1 acts only on the movie and series browsers, and only while focus is
                    // unlocked.
                    if (!mainActivity.focusLocked && ("media_browser_movie".equals(mainActivity.currentScreen) || "media_browser_series".equals(mainActivity.currentScreen))) {
                        // Recent navigation is left alone: 300 ms after lastNavigationTime the
                        // task returns, while 500 ms after it the task goes on.
                        if (SystemClock.elapsedRealtime() - mainActivity.lastNavigationTime <= 450) {
                            return;
                        }
                        View currentFocus = mainActivity.getCurrentFocus();
                        // Only lost focus, or focus that isOutsideContent reports as outside, is
                        // repaired; focus inside the content is not touched.
                        if (currentFocus == null || MainActivity.isOutsideContent(currentFocus)) {
                            if (target != null && target.isAttachedToWindow()) {
                                candidate = target;
                            }
                            if (candidate == null && "live_channels".equals(mainActivity.currentScreen) && mainActivity.liveLayoutMode == 2) {
                                ViewGroup content = (ViewGroup) mainActivity.findViewById(android.R.id.content);
                                if (content != null && content.getChildCount() > 0) {
                                    candidate = mainActivity.findFirstFocusable(content.getChildAt(0));
                                }
                            }
                            // Falls back to the group view for selectedGroupKey when the screen or
                            // live layout condition holds.
                            if (candidate == null && ("live_groups".equals(mainActivity.currentScreen) || mainActivity.liveLayoutMode == 1)) {
                                candidate = mainActivity.findGroupView(mainActivity.selectedGroupKey);
                            }
                            // Gives up without changing focus when no attached candidate was
                            // found.
                            if (candidate == null || !candidate.isAttachedToWindow()) {
                                return;
                            }
                            mainActivity.refreshItemState(currentFocus);
                            mainActivity.refreshItemState(candidate);
                            candidate.requestFocus();
                            // The candidate's own drawing rectangle is requested on screen with
                            // immediate set to false, which lets scrolling parents bring it into
                            // view with animation.
                            Rect rect = new Rect();
                            candidate.getDrawingRect(rect);
                            candidate.requestRectangleOnScreen(rect, false);
                        }
                    }
                } catch (Throwable unused2) {
                }
                return;
            case 2:
                try {
                    // Focuses the target and scrolls to it only if the target is non-null and
                    // attached; otherwise, or if that throws, restoreDefaultFocus runs instead.
                    if (target != null) {
                        if (target.isAttachedToWindow()) {
                            target.requestFocus();
                            mainActivity.scrollIntoView(target);
                            return;
                        }
                    }
                    mainActivity.restoreDefaultFocus();
                    return;
                } catch (Throwable unused3) {
                    mainActivity.restoreDefaultFocus();
                    return;
                }
            // Same focus-or-restore path as mode 2.
            case 3:
                try {
                    if (target != null) {
                        if (target.isAttachedToWindow()) {
                            target.requestFocus();
                            mainActivity.scrollIntoView(target);
                            return;
                        }
                    }
                    mainActivity.restoreDefaultFocus();
                    return;
                } catch (Throwable unused4) {
                    mainActivity.restoreDefaultFocus();
                    return;
                }
            default:
                try {
                    if (target != null) {
                        if (target.isAttachedToWindow()) {
                            target.requestFocus();
                            mainActivity.scrollIntoView(target);
                            return;
                        }
                    }
                    mainActivity.restoreDefaultFocus();
                    return;
                } catch (Exception unused5) {
                    mainActivity.restoreDefaultFocus();
                    return;
                }
        }
    }
}
