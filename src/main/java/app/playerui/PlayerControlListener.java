/*
 * Serves as the shared listener for the player control buttons, the popup dismissal and player
 * events. A click is matched against each button held by the ViewHost. It first hides the controls
 * and acts only when the matching g(...) check on the player passes. The four menu buttons instead
 * keep the controls visible and open their options list. Player events are mapped to the ViewHost
 * update methods.
 */
package app.playerui;

import L.S_2;

import android.view.View;
import android.widget.PopupWindow;

public final class PlayerControlListener implements L.P_2, View.OnClickListener, PopupWindow.OnDismissListener {
    public final ViewHost owner;

    public PlayerControlListener(ViewHost host) {
        this.owner = host;
    }

    @Override
    public final void onClick(View view) {
        ViewHost host = this.owner;
        S_2 player = host.player;
        // With no player attached a click does nothing, not even hiding the controls.
        if (player != null) {
            ItemPickListener controls = host.controls;
            // Controls are hidden on every click; the menu buttons below call keepVisible after
            // this.
            controls.hide();
            if (host.playButton == view) {
                if (((L.e_2) player).g(9)) {
                    ((L.e_2) player).p();
                }
            } else if (host.pauseButton == view) {
                if (((L.e_2) player).g(7)) {
                    ((L.e_2) player).r();
                }
            } else if (host.forwardButton == view) {
                // Forward is skipped when P() returns 4 and seeks by the player's w field, while
                // rewind seeks by the negated v field.
                if (((U.G_2) player).P() != 4 && ((L.e_2) player).g(12)) {
                    ((U.G_2) player).x0();
                    ((L.e_2) player).q(12, ((U.G_2) player).w);
                }
            } else if (host.rewindButton == view) {
                if (((L.e_2) player).g(11)) {
                    ((U.G_2) player).x0();
                    ((L.e_2) player).q(11, -((U.G_2) player).v);
                }
            } else if (host.castButton == view) {
                if (O.C_2.X(player, host.castState)) {
                    O.C_2.F(player);
                } else if (((L.e_2) player).g(1)) {
                    ((L.e_2) player).l();
                }
            } else if (host.repeatButton == view) {
                if (((L.e_2) player).g(15)) {
                    ((U.G_2) player).x0();
                    int repeatMode = ((U.G_2) player).G;
                    int repeatFlags = host.repeatFlags;
                    // Tries the next two modes in the cycle 0, 1, 2 and takes the first one
                    // allowed. Mode 0 is always allowed, while modes 1 and 2 need bits 1 and 2 of
                    // repeatFlags. For example, from mode 0 with repeatFlags 2, mode 1 is skipped
                    // and mode 2 chosen; with flags 0 the loop wraps back to mode 0.
                    for (int i = 1; i <= 2; i++) {
                        int newRepeatMode = (repeatMode + i) % 3;
                        if (newRepeatMode == 0 || ((newRepeatMode == 1 && (repeatFlags & 1) != 0) || (newRepeatMode == 2 && (repeatFlags & 2) != 0))) {
                            repeatMode = newRepeatMode;
                            break;
                        }
                    }
                    ((U.G_2) player).m0(repeatMode);
                }
            } else if (host.shuffleButton == view) {
                if (((L.e_2) player).g(14)) {
                    ((U.G_2) player).x0();
                    boolean shuffled = !((U.G_2) player).H;
                    ((U.G_2) player).x0();
                    // Only a changed value is written. A message 12 carrying 1 or 0 then goes to
                    // the handler, and event 9 with the new value is queued before t0 and the
                    // listener flush.
                    if (((U.G_2) player).H != shuffled) {
                        ((U.G_2) player).H = shuffled;
                        O.y_2 handler = ((U.G_2) player).l.h;
                        O.x_2 msg = O.y_2.b();
                        msg.a = handler.a.obtainMessage(12, shuffled ? 1 : 0, 0);
                        msg.b();
                        O.n_2 listeners = ((U.G_2) player).m;
                        listeners.c(9, new U.y_2(0, shuffled));
                        ((U.G_2) player).t0();
                        listeners.b();
                    }
                }
            } else if (host.audioButton == view) {
                controls.keepVisible();
                host.showOptions(host.audioOptions, host.audioButton);
            } else if (host.subtitleButton == view) {
                controls.keepVisible();
                host.showOptions(host.subtitleOptions, host.subtitleButton);
            } else if (host.speedButton == view) {
                controls.keepVisible();
                host.showOptions(host.speedOptions, host.speedButton);
            } else if (host.modeButton == view) {
                controls.keepVisible();
                host.showOptions(host.modeOptions, host.modeButton);
            }
        }
    }

    @Override
    public final void onDismiss() {
        // Dismissing the popup hides the controls only while the host's menuOpen is set.
        if (this.owner.menuOpen) {
            this.owner.controls.hide();
        }
    }

    @Override
    public final void onEvents(S_2 player, L.O_2 events) {
        // Each check lists event codes, and 13 appears in all eight, so an event set containing it
        // refreshes every part of the controls.
        if (events.a(4, 5, 13)) {
            this.owner.updatePlayState();
        }
        if (events.a(4, 5, 7, 13)) {
            this.owner.updateProgress();
        }
        if (events.a(8, 13)) {
            this.owner.updateNavigation();
        }
        if (events.a(9, 13)) {
            this.owner.updateVolume();
        }
        if (events.a(8, 9, 11, 0, 16, 17, 13)) {
            this.owner.updateSeekButtons();
        }
        if (events.a(11, 0, 13)) {
            this.owner.updateTrackLabels();
        }
        if (events.a(12, 13)) {
            this.owner.updateSpeed();
        }
        if (events.a(2, 13)) {
            this.owner.updateSubtitles();
        }
    }
}
