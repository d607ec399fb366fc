/*
 * Loads the previous or next catalogue page on a worker thread when a paging button is clicked.
 * Direction 0 moves the offset back by 200, clamped at zero; any other value moves it forward by
 * 200. Both branches then put a loading message in the title view. They pass ListUpdateRunnable
 * the new offset, the captured query and page token, and the holder's frame, title and content
 * views. They also pass the activity's current catalogueGeneration and catalogue language.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class PageNavigationListener implements View.OnClickListener {
        public final int direction;
        public final MainActivity activity;
        public final SubtitleList state;
        public final PlaylistViewHolder views;
        public final String query;
        public final String pageToken;

        public PageNavigationListener(MainActivity activity, SubtitleList state, PlaylistViewHolder views, String query, String pageToken, int direction) {
            this.direction = direction;
            this.activity = activity;
            this.state = state;
            this.views = views;
            this.query = query;
            this.pageToken = pageToken;
        }

        @Override
        public final void onClick(View v) {
            switch (direction) {
                case 0: {
                    MainActivity activity = this.activity;
                    SubtitleList state = this.state;
                    // The clamp keeps the offset non-negative: from 150 the previous page starts
                    // at 0, and from 450 it starts at 250.
                    int newOff = Math.max(0, state.offset - 200);
                    FrameLayout frame = views.frameLayout;
                    TextView label = views.titleView;
                    LinearLayout container = views.contentLayout;
                    String query = this.query;
                    String pageToken = this.pageToken;
                    // Generation and language are read on the UI thread at click time, so the
                    // worker gets the values that were current when the button was pressed.
                    int generation = activity.catalogueGeneration;
                    String lang = activity.catalogueLanguage();
                    // The label is set before the thread starts, so it changes at once while the
                    // page loads in the background.
                    label.setText("Učitavam stranicu…");
                    // Each click starts its own named thread, so a second click before the first
                    // load ends starts another load.
                    new Thread(new ListUpdateRunnable(activity, state, newOff, generation, lang, frame, label, container, query, pageToken),
                            "GG-catalogue-page").start();
                    return;
                }
                default: {
                    MainActivity activity = this.activity;
                    SubtitleList state = this.state;
                    // There is no upper bound here: from offset 400 the next page asks for 600,
                    // whatever the length of the list.
                    int newOff = state.offset + 200;
                    FrameLayout frame = views.frameLayout;
                    TextView label = views.titleView;
                    LinearLayout container = views.contentLayout;
                    String query = this.query;
                    String pageToken = this.pageToken;
                    int generation = activity.catalogueGeneration;
                    String lang = activity.catalogueLanguage();
                    label.setText("Učitavam stranicu…");
                    new Thread(new ListUpdateRunnable(activity, state, newOff, generation, lang, frame, label, container, query, pageToken),
                            "GG-catalogue-page").start();
                    return;
                }
            }
        }
    }
