/*
 * Runnable that reports a failure to load a series' episodes in the activity's content area. Both
 * kind branches do the same thing: only while the failed series is still selected and the screen
 * is still in the seasons-loading state do they clear the content, set an error title and add a
 * reddish message built from describeError. An error that arrives after the user has moved on is
 * therefore dropped.
 */
package app.ui;

import android.graphics.Color;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

/**
 * Merged runnables.
 */
public final class SeriesEpisodesErrorTask implements Runnable {
    public final int kind;

    public final MainActivity activity;
    public final Channel series;
    public final Exception error;

    public SeriesEpisodesErrorTask(MainActivity activity, Channel series, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.series = series;
        this.error = error;
    }

    @Override
    public void run() {
                    switch (kind) {
        case 0: {
                    MainActivity activity = this.activity;
                    Channel seriesParent = series;
                    // Identity comparison (==) on the Channel, not equals, so only the exact
                    // object whose load failed matches.
                    if (activity.selectedSeries == seriesParent && "series_loading_seasons_v131".equals(activity.screenState)) {
                        activity.contentLayout.removeAllViews();
                        activity.setScreenTitle(seriesParent.name, "Greška");
                        TextView message = activity.makeText(16, "Ne mogu učitati epizode: " + MainActivity.describeError(error));
                        // RGB 230, 120, 120 gives the message a light red colour.
                        message.setTextColor(Color.rgb(230, 120, 120));
                        activity.contentLayout.addView(message);
                    }
                    break;
                }

        default: {
                MainActivity activity = this.activity;
                Channel channel = series;
                // Same guard and output as kind 0, so the kind value does not change the result
                // here.
                if (activity.selectedSeries == channel && "series_loading_seasons_v131".equals(activity.screenState)) {
                    activity.contentLayout.removeAllViews();
                    activity.setScreenTitle(channel.name, "Greška");
                    TextView message = activity.makeText(16, "Ne mogu učitati epizode: " + MainActivity.describeError(error));
                    message.setTextColor(Color.rgb(230, 120, 120));
                    activity.contentLayout.addView(message);
                }
                break;
            }

        }
    }
}
