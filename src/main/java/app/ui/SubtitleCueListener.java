/*
 * Receives player events and keeps SubtitleController's subtitle text in step. For cue updates, it
 * joins the non-null a values of the entries in cues.a with newlines and passes the result to
 * translateSubtitle, unless timed cues are loaded. On a position discontinuity, it resets the
 * controller's text state and view and posts a follow-up UiRunnable.
 */
package app.ui;

import java.util.Collections;
import java.util.List;

import N.b_2;
import N.c_2;
import j3.C_2;
import L.P_2;
import L.Q_2;
import app.dispatch2.UiRunnable;

public final class SubtitleCueListener implements P_2 {
        public final SubtitleController controller;

        public SubtitleCueListener(SubtitleController controller) {
            this.controller = controller;
        }

        @Override
        public final void onCues(c_2 cues) {
            // Cues are ignored while timed cues are set.
            if (controller.timedCues != null) return;
            StringBuilder b = new StringBuilder();
            C_2 iterator = cues.a.listIterator(0);
            while (iterator.hasNext()) {
                b_2 c = (b_2) iterator.next();
                if (c.a != null) {
                    // Entries with a null a are skipped without a separator, so three entries with
                    // a null middle one give two lines.
                    if (b.length() > 0) b.append('\n');
                    b.append(c.a);
                }
            }
            // An all-null or empty cue list still calls translateSubtitle, with an empty string.
            controller.translateSubtitle(b.toString());
        }

        @Override
        public final void onPositionDiscontinuity(Q_2 oldPosition, Q_2 newPosition, int reason) {
            // Discontinuity: clear the current subtitle text.
            controller.textVersion++;
            controller.lastText = "";
            controller.pendingText = "";
            List list = Collections.EMPTY_LIST;
            controller.subtitleView.setCues(list);
            // The UiRunnable with code 5 runs on the controller's main handler 150 ms after the
            // view is cleared.
            controller.mainHandler.postDelayed(new UiRunnable(this, 5), 150L);
        }
    }
