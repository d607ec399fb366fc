/*
 * Remote-control key listener with three behaviours chosen by kind. Kind 0 moves focus along the
 * activity's list of control views. Kind 1 drives seeking, channel switching, the options dialog
 * and play/pause on the player surface. Every other kind passes everything to i60.a with the
 * holder and target cast to its types. For kinds 0 and 1 the target is cast to MainActivity and
 * the holder is used as a FrameLayout, and most handled keys also show the controls or restart
 * their auto-hide timer.
 */
package app.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.inmobi.media.b70;
import com.inmobi.media.i60;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/*
 * Handles key events from remote controls or keyboards.
 * It supports navigation within the player controls and directly controls seeking and play/pause;
 * the remaining kind forwards the event to the ad SDK's handler.
 */
public final class KeyHandler2 implements View.OnKeyListener {
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object holder;

    public KeyHandler2(KeyEvent.Callback target, Object holder, int kind) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
    }

    @Override
    public final boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
        Object obj = this.holder;
        KeyEvent.Callback keyCallback = this.target;
        switch (this.kind) {
            case 0:
                android.widget.FrameLayout frameLayout = (android.widget.FrameLayout) obj;
                String[] strArr = MainActivity.stringTable;
                MainActivity c = (MainActivity) keyCallback;
                // Only DPAD_LEFT, DPAD_RIGHT and DPAD_UP are handled; other keys are left
                // unhandled.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        return false;
                    }
                    // Up shows the controls and moves focus to the holder layout on key-down; its
                    // key-up is consumed as well.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        c.showControls();
                        try {
                            // Throwables from requestFocus are caught, so a failed focus request
                            // cannot abort the key handling.
                            frameLayout.requestFocus();
                        } catch (Throwable e) {
                        }
                        c.scheduleControlsHide();
                    }
                    return true;
                }
                // Key-up of left/right is consumed so it does not reach other handlers.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                c.showControls();

                // Only the first key-down moves focus, so holding the key does not run through all
                // controls; repeats only refresh visibility and the hide timer.
                if (event.getRepeatCount() == 0) {
                    int direction;
                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                    ArrayList<View> views = c.controlViews;
                    if (!views.isEmpty()) {
                        // When focus is not on one of the control views, the remembered
                        // controlIndex is used as the starting point.
                        int currentIndex = views.indexOf(c.getCurrentFocus());
                        if (currentIndex < 0) {
                            currentIndex = c.controlIndex;
                        }
                        // Clamped, not wrapped: with 3 controls at index 2, RIGHT gives min(2, 3)
                        // = 2 and focus stays on the last control; at index 0, LEFT gives max(0,
                        // -1) = 0.
                        int nextIndex = Math.max(0, Math.min(views.size() - 1, currentIndex + direction));
                        c.controlIndex = nextIndex;
                        View nextView = views.get(nextIndex);
                        if (nextView != null) {
                            c.scheduleControlsHide();
                            nextView.requestFocus();
                        }
                    }
                }
                c.scheduleControlsHide();
                return true;
            case 1: {
                String[] pool = MainActivity.stringTable;
                MainActivity c2 = (MainActivity) keyCallback;
                // Seeking applies only outside live mode; in live mode left/right fall through the
                // later branches and end unhandled.
                if (!c2.isLiveMode() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    int direction;
                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A new seek starts only when none is active or the direction changed, so
                        // auto-repeated key-downs in the same direction do not add more jumps; the
                        // first jump is direction times 5000 ms, e.g. -5000 for LEFT.
                        if (c2.player != null && !c2.isLiveMode() && (!c2.seekActive || c2.seekDirection != direction)) {

                            c2.showControls();

                            c2.seekDirection = direction;
                            c2.seekStartedAt = SystemClock.elapsedRealtime();
                            c2.seekActive = true;
                            c2.seekBy(direction * 5000L);
                            c2.seekHandler.postDelayed(new StateTicker(c2, 6), 420L);
                        }
                        c2.scheduleControlsHide();
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Key-up clears seekActive, which also lets the next press in the same
                        // direction start a fresh seek.
                        c2.seekActive = false;
                        c2.showControls();
                    }
                    return true;
                }
                // From here on only key-down events are acted on; other actions are returned
                // unhandled.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // In live mode the up-style keys step the channel by +1 and the down-style keys by
                // -1.
                if (c2.isLiveMode() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP)) {
                    c2.switchChannel(1);
                } else if (c2.isLiveMode() && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN)) {
                    c2.switchChannel(-1);
                } else if (!c2.isLiveMode() && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_INFO)) {
                    c2.scheduleControlsHide();
                    Channel channel = c2.currentItem;
                    String fnm = "Film / serija";
                    if (channel != null) fnm = channel.title;
                    // The six entries are handled by position in ChoiceClickListener along with
                    // the current item, which may be null; the title then falls back to a generic
                    // label.
                    new StyledAlertBuilder(c2).setTitle(fnm).setItems(new String[]{"▶ / ⏸ Play-Pauza", "Premotaj -10 s", "Premotaj +10 s", "✨ AI titlovi → " + LanguageUtils.displayName(c2.subtitleLanguage()), "Otvori u vanjskom playeru", "Informacije"}, new ChoiceClickListener(1, c2, channel)).show();
                } else {
                    View currentFocus = c2.getCurrentFocus();
                    // Computed before the branches so the center/enter branch can tell whether
                    // focus already sits inside the controls bar.
                    boolean focusOnPlayerControls = (currentFocus != null && c2.controlsBar != null && MainActivity.isInside(currentFocus, c2.controlsBar));
                    if (!c2.isLiveMode() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        c2.scheduleControlsHide();
                        ArrayList<View> views2 = c2.controlViews;
                        if (!views2.isEmpty()) {
                            // Up/down return focus to the remembered control, with controlIndex
                            // clamped into range in case the list has shrunk.
                            int maxIndex = Math.max(0, Math.min(views2.size() - 1, c2.controlIndex));
                            View targetView = views2.get(maxIndex);
                            if (targetView != null) {
                                targetView.requestFocus();
                            }
                        }
                    } else if (c2.isLiveMode() || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                        return false;
                    } else {
                        c2.scheduleControlsHide();
                        // Returning false lets the focused control handle center/enter itself
                        // instead of toggling playback here.
                        if (focusOnPlayerControls) {
                            return false;
                        }
                        // Toggles play/pause and swallows player exceptions; focus then goes back
                        // to the holder layout.
                        try {
                            media.MediaSource currentPlayer = c2.player;
                            if (currentPlayer != null) {
                                if (currentPlayer.isPlaying()) {
                                    c2.player.pause();
                                } else {
                                    c2.player.play();
                                }
                            }
                        } catch (Throwable th2) {
                        }
                        ((android.widget.FrameLayout) obj).requestFocus();
                    }
                }
                return true;
            }
            default:
                // All kinds other than 0 and 1 end here.
                return i60.a((b70) keyCallback, (i60) obj, v, keyCode, event);
        }
    }
}
