// Downloads the stations of one country code and/or tag from the radio directory (RadioCategoryClickListener,
// loadRadioStations), stores them as that choice's cached list and, when the list is still awaited, shows them.
package app.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class StationDownloadTask implements Runnable {
    public final MainActivity activity;
    public final String countryCode;
    public final String tag;
    public final boolean showLoading;
    public final int requestId;
    public final String title;

    public StationDownloadTask(MainActivity activity, String countryCode, String tag, boolean showLoading, int requestId, String title) {
        this.activity = activity;
        this.countryCode = countryCode == null ? "" : countryCode.trim();
        this.tag = tag == null ? "" : tag.trim();
        this.showLoading = showLoading;
        this.requestId = requestId;
        this.title = title;
    }

    @Override
    public void run() {
        ArrayList<RadioStation> stations = new ArrayList<>();
        String error = "";
        try {
            stations = download();
        } catch (Exception e) {
            error = MainActivity.describeError(e);
        }
        if (!stations.isEmpty()) {
            activity.saveCachedStations(countryCode, tag, stations);
        }
        if (!showLoading) {
            return;
        }
        final ArrayList<RadioStation> result = stations;
        final String reason = error;
        activity.runOnUiThread(() -> {
            // A later choice (or leaving the list) made this answer stale.
            if (!activity.radioListAwaited(requestId)) {
                return;
            }
            if (!result.isEmpty()) {
                activity.showStations(title, "", requestId, result);
            } else {
                activity.showRadioMessage("RADIO • " + title, reason.isEmpty() ? "Za ovaj izbor nema aktivnih stanica." : "Stanice nisu preuzete: " + reason);
            }
        });
    }

    /** Stations of the directory for the country code and tag (either may be empty), most voted first. */
    private ArrayList<RadioStation> download() throws Exception {
        StringBuilder query = new StringBuilder(activity.getRadioApiBase());
        query.append("/json/stations/search?hidebroken=true&order=votes&reverse=true&limit=500");
        if (!countryCode.isEmpty()) {
            query.append("&countrycode=").append(MainActivity.encodeQuery(countryCode));
        }
        if (!tag.isEmpty()) {
            query.append("&tag=").append(MainActivity.encodeQuery(tag));
        }
        HttpURLConnection connection = (HttpURLConnection) activity.openConnection(query.toString());
        try {
            connection.setConnectTimeout(6500);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null && body.length() < 2500000) {
                    body.append(line);
                }
            }
            JSONArray rows = new JSONArray(body.toString());
            ArrayList<RadioStation> stations = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                String url = row.optString("url_resolved", "");
                if (url.isEmpty()) {
                    url = row.optString("url", "");
                }
                String name = row.optString("name", "").trim();
                if (!url.isEmpty() && seen.add(url)) {
                    stations.add(new RadioStation(name.isEmpty() ? "Radio" : name, url, row.optString("country", ""), row.optString("tags", ""), row.optString("codec", ""), row.optInt("bitrate", 0)));
                }
            }
            return stations;
        } finally {
            connection.disconnect();
        }
    }
}
