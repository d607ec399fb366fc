/*
 * Loads a series' episode list in the background and shows its seasons on the UI thread. Modes 0
 * and 1 decode the series record from the channel URL, fetch episodes from a Stalker portal or an
 * Xtream series-info reply, and cache a non-empty result. Only when no episodes were already shown
 * do they post a copy of this task in mode 2 or 3, or an error task. Modes 2 and 3 run on the UI
 * thread and show the seasons only if the same series is still selected and the loading screen is
 * still up.
 */
package app.ui;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class SeriesLoadTask implements Runnable { public final int mode;
public final Channel source;
public final MainActivity activity;
/**
 * Episodes already on screen; when non-empty, a background load only refreshes the cache and its
 * errors are not shown. In modes 2 and 3 it carries the freshly loaded list to display.
 */
public final ArrayList knownItems;

	
	
	public SeriesLoadTask(MainActivity mainActivity, Channel channel, ArrayList list, int mode) {
	    this.mode = mode;
	    this.activity = mainActivity;
	    this.source = channel;
	    this.knownItems = list;
	  }

    @Override
  public final void run() {
    // The labelled block lets each background branch leave the switch after posting or skipping
    // its UI task.
    block31: {
      switch (mode) {
        case 0: {
          MainActivity mainActivity = activity;
          try {
            String[] plainParts;
            // The record after its 10-character prefix is Base64 text with newline-separated fields
            String xcPayload = new String(Base64.decode(source.url.substring(10), 10), StandardCharsets.UTF_8);
            // A record holding escaped newlines (backslash followed by n) and no real line breaks
            // is turned into real line breaks before splitting.
            if (!xcPayload.contains("\n") && xcPayload.contains("\\n")) {
              xcPayload = xcPayload.replace("\\n", "\n");
            }
            // Limit -1 keeps trailing empty fields; four are required although only fields 0 to 2
            // are read here.
            if ((plainParts = xcPayload.split("\n", -1)).length < 4) {
              throw new IOException("Neispravan zapis serije");
            }
            String queryBase = plainParts[0];
            String host = plainParts[1];
            String playerUrl = plainParts[2];
            String viewUserAgent = source.seriesId;
            // seriesId is used as the lookup id, and the channel id stands in when it is null or
            // empty.
            String fetchUserAgent = viewUserAgent == null || viewUserAgent.isEmpty() ? source.id : viewUserAgent;
            ArrayList episodeList = mainActivity.loadStalkerEpisodes(queryBase, host, playerUrl, fetchUserAgent, source.group, source.id);
            if (!episodeList.isEmpty()) {
              // Cached before the on-screen check, so the cache is refreshed even when nothing new
              // is posted.
              mainActivity.cacheEpisodes(mainActivity.episodeCacheKey(null, source), episodeList);
            }
            if (!knownItems.isEmpty()) break block31;
            mainActivity.runOnUiThread(new SeriesLoadTask(mainActivity, source, episodeList, 2));
            break block31;
          }
          catch (Exception exception) {
            if (!knownItems.isEmpty()) break block31;
            mainActivity.runOnUiThread(new SeriesEpisodesErrorTask(mainActivity, source, exception, 0));
            break block31;
          }
        }
        case 1: {
          MainActivity mainActivity = activity;
          try {
            // The record after its 15-character prefix is Base64 text with newline-separated fields
            String xcPayload = source.url.substring(15);
            String resolvedUrl = new String(Base64.decode(xcPayload, 10), StandardCharsets.UTF_8);
            // Unlike mode 0, escaped newlines are not turned into line breaks here, and three
            // fields are enough.
            String[] parts = resolvedUrl.split("\n", -1);
            if (parts.length < 3) {
              throw new IOException("Neispravan Xtream zapis");
            }
            String base = parts[0];
            String baseUrl = parts[1];
            String playerUrl = parts[2];
            JSONObject xcData = mainActivity.fetchXtreamSeriesInfo(base, baseUrl, playerUrl, source.seriesId);
            ArrayList episodeList = new ArrayList();
            // Episodes come either as an object keyed by season, each key holding an array, or as
            // one plain array, which is filed under season "1".
            JSONObject episodes = xcData.optJSONObject("episodes");
            if (episodes != null) {
              Iterator episodeKeyIterator = episodes.keys();
              while (episodeKeyIterator.hasNext()) {
                String key = (String)episodeKeyIterator.next();
                JSONArray seasonEpisodes = episodes.optJSONArray(key);
                // Season entries whose value isn't an array are skipped.
                if (seasonEpisodes == null) continue;
                MainActivity.addXtreamEpisodes(episodeList, seasonEpisodes, key, base, baseUrl, playerUrl, source);
              }
            } else {
              JSONArray topEpisodes = xcData.optJSONArray("episodes");
              if (topEpisodes != null) {
                MainActivity.addXtreamEpisodes(episodeList, topEpisodes, "1", base, baseUrl, playerUrl, source);
              }
            }
            if (!episodeList.isEmpty()) {
              mainActivity.cacheEpisodes(mainActivity.episodeCacheKey(null, source), episodeList);
            }
            if (!knownItems.isEmpty()) break block31;
            mainActivity.runOnUiThread(new SeriesLoadTask(mainActivity, source, episodeList, 3));
            break block31;
          }
          catch (Exception exception) {
            if (!knownItems.isEmpty()) break block31;
            mainActivity.runOnUiThread(new SeriesEpisodesErrorTask(mainActivity, source, exception, 1));
            break block31;
          }
        }
        case 2: {
          // Drops the result if another series is now selected or the loading screen has been
          // left; the default case does the same for mode 3.
          if (activity.selectedSeries != source) return;
          if (!"series_loading_seasons_v131".equals(activity.screenState)) return;
          activity.showSeasons(source, knownItems);
          return;
        }
        default: {
          if (activity.selectedSeries != source) return;
          if (!"series_loading_seasons_v131".equals(activity.screenState)) return;
          activity.showSeasons(source, knownItems);
          return;
        }
      }
    }
  }
}
