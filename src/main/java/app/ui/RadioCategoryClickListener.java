/*
 * Click handler for one radio category of a country. It stores the country, tag, category index
 * and page 0 on MainActivity. When the content view exists, it loads stations for that country and
 * tag: from the cache file if present, otherwise from a local JSON list for a fixed set of country
 * codes, otherwise by starting a background download after showing a loading message. A cache at
 * least a week old also triggers a background refresh. The category array holds the display label
 * at index 0 and the tag at index 1.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;
import text.StringUtils;

public final class RadioCategoryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String countryName;
    public final String countryCode;
    public final String[] category;
    public final int categoryIndex;

    public RadioCategoryClickListener(MainActivity activity, String countryName, String countryCode, String[] category, int categoryIndex) {
        this.activity = activity;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.category = category;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // The chained assignment stores the country name on the activity and keeps it locally for
        // the title.
        String name = activity.radioCountryName = this.countryName;
        String countryCode = this.countryCode;
        activity.radioCountryCode = countryCode;
        String[] category = this.category;
        String tag = category[1];
        activity.radioTag = tag;
        activity.radioCategoryIndex = this.categoryIndex;
        activity.radioPage = 0;
        // The title is built from the country name, a bullet separator and the category label.
        String title = StringUtils.startBuilder(name, " • ").append(category[0]).toString();
        activity.radioView = "stations";
        if (activity.content != null) {
            // Each click takes a new radioRequestId, which is passed to showStations. The download
            // tasks read the field again when they are created.
            int requestId = ++activity.radioRequestId;
            // Nulls become empty strings so the cache calls and the toUpperCase test below never
            // see a null.
            if (countryCode == null) {
                countryCode = "";
            }
            if (tag == null) {
                tag = "";
            }
            ArrayList stations = activity.loadCachedStations(countryCode, tag);
            File cacheFile = activity.stationCacheFile(countryCode, tag);
            // Fall back to the locally stored ex-YU station list
            if (!cacheFile.exists() && Arrays.asList("BA", "HR", "RS", "SI", "ME", "MK", "XK").contains(countryCode.toUpperCase(Locale.US))) {
                // Any stations returned by loadCachedStations are dropped here and replaced by
                // what the local file yields, which may be nothing.
                stations = new ArrayList<>();
                try {
                    File file = new File(activity.getFilesDir(), "radio_exyu_v4063.json");
                    if (file.exists()) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = bufferedReader.readLine();
                            // Lines are joined without separators until end of file or until at
                            // least 5,000,000 characters are held.
                            if (line == null || sb.length() >= 5000000) {
                                break;
                            } else {
                                sb.append(line);
                            }
                        }
                        bufferedReader.close();
                        JSONArray array = new JSONArray(sb.toString());
                        String code = countryCode.trim();
                        String tagFilter = tag.trim().toLowerCase(Locale.US);
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject object = array.optJSONObject(index);
                            // An empty code matches every entry; otherwise countrycode must equal
                            // it, ignoring case.
                            if (object != null && (code.isEmpty() || code.equalsIgnoreCase(object.optString("countrycode", "")))) {
                                String tags = object.optString("tags", "");
                                // The tag test is a case-insensitive substring match on the tags
                                // text, so tag "rock" also matches "hard rock". An empty tag
                                // accepts all entries.
                                if (tagFilter.isEmpty() || tags.toLowerCase(Locale.US).contains(tagFilter)) {
                                    String url = object.optString("url", "");
                                    // Entries without a URL are skipped. A missing name defaults
                                    // to "Radio" and a missing bitrate to 0.
                                    if (!url.isEmpty()) {
                                        stations.add(new RadioStation(object.optString("name", "Radio"), url, object.optString("country", ""), tags, object.optString("codec", ""), object.optInt("bitrate", 0)));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // A read or parse failure is swallowed and keeps any stations added before it.
                // Only a non-empty result is saved.
                if (!stations.isEmpty()) {
                    activity.saveCachedStations(countryCode, tag, stations);
                }
            }
            // The file is tested again after any fallback save, so stations are shown at once
            // whenever a cache file now exists.
            if (cacheFile.exists()) {
                activity.showStations(title, "", requestId, stations);
                // Refresh in the background once the cache is a week old
                if ((cacheFile.exists() ? Math.max(0L, System.currentTimeMillis() - cacheFile.lastModified()) : Long.MAX_VALUE) >= 604800000L) {
                    app.executor.ExecutorHolder.executor.execute(new StationDownloadTask(activity, countryCode, tag, false, activity.radioRequestId, title));
                }
                return;
            }
            // With no cache file, the screen is cleared and a focusable loading label is shown
            // while the download runs.
            activity.content.removeAllViews();
            activity.setHeader("RADIO • " + title, "Učitavanje stanica...");
            TextView label = activity.makeText(15, "Prvi put preuzimam aktivne radio streamove...");
            label.setTextColor(-3355444);
            label.setFocusable(true);
            label.setOnKeyListener(new KeyHandler(activity, 2));
            activity.content.addView(label, new LinearLayout.LayoutParams(-1, activity.dp(50)));
            label.requestFocus();
            app.executor.ExecutorHolder.executor.execute(new StationDownloadTask(activity, countryCode, tag, true, activity.radioRequestId, title));
        }
    }
}
