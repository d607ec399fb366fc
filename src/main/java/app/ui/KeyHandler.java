/*
 * Routes remote-control keys for several list and player views, with the behavior chosen by an
 * integer kind given at construction. Most kinds act only on ACTION_DOWN and forward to
 * MainActivity methods. Returning true consumes the event, so Android does not move focus on its
 * own. Kinds 2 and 5 trap focus on up, down and right for every action. Any kind outside 0 to 9
 * passes the event to jt.a, so the target's type must match the kind.
 */
package app.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.inmobi.media.jt;

import pe.allerix.iptv.MainActivity;

public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // z stays false and handled stays true throughout; they act as the not-consumed and
        // consumed return values.
        boolean z = false;
        boolean handled = true;
        MainActivity main;
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).getClass();
                // Only key-down is handled. Right opens this tab, and left moves focus to the
                // groups.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        MainActivity main2 = (MainActivity) this.target;
                        main2.selectedTab = 0;
                        main2.showFirstTab();
                        return handled;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        ((MainActivity) this.target).focusGroups();
                        return handled;
                    }
                }
                return z;
            // Kind 1 mirrors kind 0 except for the tab index it stores and the tab it shows.
            case 1:
                ((MainActivity) this.target).getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        MainActivity main3 = (MainActivity) this.target;
                        main3.selectedTab = 1;
                        main3.showSecondTab();
                        return handled;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        ((MainActivity) this.target).focusGroups();
                        return handled;
                    }
                }
                return z;
            case 2:
                ((MainActivity) this.target).getClass();
                // Left on key-down is delegated. Up, down and right are consumed on any action, so
                // focus cannot leave in those directions.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // handleLeftKey decides whether left is consumed.
                    return ((MainActivity) this.target).handleLeftKey();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return handled;
                } else {
                    return false;
                }
            case 3:
                ((MainActivity) this.target).getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return z;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    ((MainActivity) this.target).focusColumn(1);
                    return handled;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return z;
                } else {
                    // Right moves focus to the next view on the right (66 is View.FOCUS_RIGHT). If
                    // there is none, the key stays unconsumed.
                    View focus = view.focusSearch(66);
                    if (focus == null) {
                        return z;
                    }
                    focus.requestFocus();
                    return handled;
                }
            case 4:
                ((MainActivity) this.target).getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return z;
                }
                // Up, channel-up and page-up move the channel by +1. Down, channel-down and
                // page-down move it by -1. Other keys pass through.
                if (!(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP)) {
                    if (!(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN)) {
                        return z;
                    }
                    ((MainActivity) this.target).moveChannel(-1);
                    return handled;
                }
                ((MainActivity) this.target).moveChannel(1);
                return handled;
            // Same rules as kind 2.
            case 5:
                ((MainActivity) this.target).getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return ((MainActivity) this.target).handleLeftKey();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return handled;
                } else {
                    return false;
                }
            case 6:
                ((MainActivity) this.target).getClass();
                // Only left is handled here. Up, down and right are left to default focus
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return ((MainActivity) this.target).handleLeftKey();
                }
                return false;
            case 7:
                main = (MainActivity) this.target;
                main.getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return z;
                }
                // The navigation time is stamped before focus moves, for both left and right.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    ((MainActivity) this.target).lastNavigationTime = SystemClock.elapsedRealtime();
                    ((MainActivity) this.target).focusGroups();
                    return handled;
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || !"live_channels".equals(((MainActivity) this.target).currentScreen)) {
                    return false;
                }
                main = (MainActivity) this.target;
                main.lastNavigationTime = SystemClock.elapsedRealtime();
                // Right is consumed only when the EPG actually opened; a false from openEpg lets
                // the key fall through.
                if (main.openEpg()) {
                    return handled;
                }
                return false;
            case 8:
                ((MainActivity) this.target).getClass();
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return z;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    ((MainActivity) this.target).focusGroups();
                    return handled;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || !"live_channels".equals(((MainActivity) this.target).currentScreen)) {
                    return false;
                } else {
                    ((MainActivity) this.target).openEpg();
                    return handled;
                }
            case 9:
                ((MainActivity) this.target).getClass();
                // Select, Enter, Menu and Info on key-down go fullscreen only once a subtitle path
                // is set. Every other case returns false.
                if (event.getAction() != KeyEvent.ACTION_DOWN || ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_INFO) || ((MainActivity) this.target).subtitlePath == null)) {
                    return false;
                }
                ((MainActivity) this.target).enterFullscreen();
                return handled;
            default:
                // Any kind not listed delegates, with the target cast to jt.
                return jt.a((jt) this.target, view, keyCode, event);
        }
    }

    /**
     * The target must be a MainActivity for kinds 0 to 9 and a jt otherwise, or onKey fails with
     * ClassCastException.
     */
    public KeyHandler(Object obj, int k) {
        this.kind = k;
        this.target = obj;
    }
}
