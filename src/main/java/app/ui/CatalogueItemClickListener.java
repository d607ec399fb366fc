/*
 * Opens one catalogue entry when it is clicked. The frame, label, container, title, item list and
 * source key are fixed at construction, so each listener serves one entry. Before opening, it
 * records the clicked view and, for clicks judged to come from remote or touch focus, sets the
 * focused section.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class CatalogueItemClickListener implements View.OnClickListener {
        public final MainActivity activity;
        public final FrameLayout frame;
        public final TextView label;
        public final LinearLayout container;
        public final String title;
        public final ArrayList items;
        public final String sourceKey;

        public CatalogueItemClickListener(MainActivity activity, FrameLayout frame, TextView label, LinearLayout container, String title, ArrayList items, String sourceKey) {
            this.activity = activity;
            this.frame = frame;
            this.label = label;
            this.container = container;
            this.title = title;
            this.items = items;
            this.sourceKey = sourceKey;
        }

        @Override
        public final void onClick(View v) {
            final MainActivity activity = this.activity;
            // In TV mode only navigationMode 1 makes this a remote click. Outside TV mode, a view
            // that is focused or pressed counts, so an ordinary touch tap qualifies.
            boolean remoteClick = (MainActivity.isTvMode() && activity.navigationMode == 1) || (!MainActivity.isTvMode() && (v.hasFocus() || v.isPressed()));
            // A focused view is recorded even when remoteClick is false, for example a focused
            // view in TV mode while navigationMode is not 1.
            if (v.hasFocus() || remoteClick) {
                activity.lastClickedView = v;
            }
            // Only remote clicks change the focused section; other clicks open the entry and leave
            // it as it was.
            if (remoteClick) activity.setFocusedSection(3);
            activity.openCatalogueItem(frame, label, container, title, items, sourceKey, null);
        }
    }
