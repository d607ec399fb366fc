/*
 * Background job that answers a weather query with one sentence. It strips filler words from the
 * normalized query to get a place name, geocodes it with the Open-Meteo geocoding service unless
 * it is Koper, then asks either the marine service for sea temperature or the forecast service for
 * today or tomorrow. The sentence, or null when any step fails or data is missing, is handed to
 * the UI thread in a MessageTask. Requests block the running thread, so run belongs on a
 * background thread.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class WeatherTask implements Runnable {

    public final MainActivity activity;

    public final String query;

    /**
     * Chooses the marine request over the forecast; tomorrow is then ignored.
     */
    public final boolean seaMode;

    /**
     * Reads daily values at index 1 instead of current conditions.
     */
    public final boolean tomorrow;

    public WeatherTask(MainActivity activity, String query, boolean seaMode, boolean tomorrow) {

        this.activity = activity;

        this.query = query;

        this.seaMode = seaMode;

        this.tomorrow = tomorrow;
    }

    @Override

    public final void run() {

        // Stays null on any failure or missing field, and MessageTask receives that null.
        String result = null;

        try {

            String lower = MainActivity.normalizeText(query);

            // Strip filler words so only the place name is left; default to Koper
            String city = lower.contains("koper") ? "Koper" : lower.replaceAll("\\b(kakvo|kakva|kakav|ce|će|je|biti|vrijeme|vreme|prognoza|prognozu|temperatura|temperaturu|mora|more|u|za|sutra|danas|molim|te|reci|mi)\\b", " ").replaceAll("\\s+", " ").trim();

            // Only whole-word matches are removed: a normalized "kakvo je vrijeme u splitu" leaves
            // "splitu". An empty result, or any query containing koper, falls back to Koper.
            if (city.isEmpty() || "Koper".equalsIgnoreCase(city)) city = "Koper";

            // Koper's coordinates are the default and stay in use when geocoding finds no results.
            double lat = 45.5481;

            double lon = 13.7302;

            String place = "Koper";

            if (!"Koper".equalsIgnoreCase(city)) {

                // The place name is URL-encoded and only the top match is requested with count=1.
                HttpURLConnection gc = (HttpURLConnection) activity.openConnection("https://geocoding-api.open-meteo.com/v1/search?count=1&language=hr&format=json&name=" + java.net.URLEncoder.encode(city, "UTF-8"));

                // Timeouts are in milliseconds; a timeout throws, ending the task with a null
                // result.
                gc.setConnectTimeout(3500);

                gc.setReadTimeout(4500);

                StringBuilder sb = new StringBuilder();

                try (BufferedReader br = new BufferedReader(new InputStreamReader(gc.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {

                    String line;

                    while ((line = br.readLine()) != null) sb.append(line);

                } finally {

                    // disconnect runs in finally, so the connection is released even when reading
                    // fails.
                    gc.disconnect();
                }

                JSONObject geo = new JSONObject(sb.toString());

                JSONArray arr = geo.optJSONArray("results");

                if (arr != null && arr.length() > 0) {

                    JSONObject first = arr.optJSONObject(0);

                    lat = first.optDouble("latitude", lat);

                    lon = first.optDouble("longitude", lon);

                    // The display name comes from the geocoder, falling back to the stripped query
                    // text.
                    place = first.optString("name", city);

                }

            }

            if (seaMode) {

                // Coordinates are appended in Double's default string form, such as 45.5481.
                HttpURLConnection sc = (HttpURLConnection) activity.openConnection("https://marine-api.open-meteo.com/v1/marine?latitude=" + lat + "&longitude=" + lon + "&current=sea_surface_temperature&timezone=auto");

                sc.setConnectTimeout(3500);

                sc.setReadTimeout(5000);

                StringBuilder sb = new StringBuilder();

                try (BufferedReader br = new BufferedReader(new InputStreamReader(sc.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {

                    String line;

                    while ((line = br.readLine()) != null) sb.append(line);

                } finally {

                    sc.disconnect();
                }

                JSONObject root = new JSONObject(sb.toString());

                JSONObject current = root.optJSONObject("current");

                // NaN marks a missing reading, so no sentence is built and result stays null.
                double sea = Double.NaN;

                if (current != null) sea = current.optDouble("sea_surface_temperature", Double.NaN);

                // Math.round gives the nearest whole degree: 18.6 becomes 19.
                if (!Double.isNaN(sea)) result = "Temperatura mora u " + place + " je oko " + Math.round(sea) + " stupnjeva.";

            } else {

                // With forecast_days=3 the daily arrays start at today, so index 1 is tomorrow.
                HttpURLConnection wc = (HttpURLConnection) activity.openConnection("https://api.open-meteo.com/v1/forecast?latitude=" + lat + "&longitude=" + lon + "&current=temperature_2m,weather_code&daily=weather_code,temperature_2m_max,temperature_2m_min&forecast_days=3&timezone=auto");

                wc.setConnectTimeout(3500);

                wc.setReadTimeout(5000);

                StringBuilder sb = new StringBuilder();

                try (BufferedReader br = new BufferedReader(new InputStreamReader(wc.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {

                    String line;

                    while ((line = br.readLine()) != null) sb.append(line);

                } finally {

                    wc.disconnect();
                }

                JSONObject root = new JSONObject(sb.toString());

                if (tomorrow) {

                    JSONObject daily = root.optJSONObject("daily");

                    JSONArray max = daily == null ? null : daily.optJSONArray("temperature_2m_max");

                    JSONArray min = daily == null ? null : daily.optJSONArray("temperature_2m_min");

                    JSONArray codes = daily == null ? null : daily.optJSONArray("weather_code");

                    // At least two daily maxima are required before index 1 is read.
                    if (max != null && max.length() > 1) {

                        result = "Sutra će u " + place + " biti " + MainActivity.weatherDescription(codes.optInt(1)) + ", od oko " + Math.round(min.optDouble(1)) + " do " + Math.round(max.optDouble(1)) + " stupnjeva.";

                    }

                } else {

                    JSONObject current = root.optJSONObject("current");

                    if (current != null) {

                        result = "U " + place + " je oko " + Math.round(current.optDouble("temperature_2m")) + " stupnjeva i " + MainActivity.weatherDescription(current.optInt("weather_code")) + ".";

                    }

                }

            }

        } catch (Throwable ignored) {
        }

        // This runs after success and failure alike, so the UI always gets a reply, with null
        // meaning no answer.
        activity.runOnUiThread(new MessageTask(this.activity, result, 0));

    }
}
