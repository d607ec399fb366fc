/*
 * Reads a JSON response into plain Java values: LinkedHashMap, ArrayList, String, Integer, Long,
 * Double, Boolean or null. It tolerates an HTML page wrapped around the JSON. readCatalogue and
 * parse are the entry points; parse sends text that starts with markup through readSkippingPrefix.
 * That method scans characters through a PushbackReader until JSON starts, then hands the same
 * stream to readValue. When filterChannels is set and a DispatchAdapter is supplied, objects
 * inside arrays are trimmed to channelKeys and channel rows are passed to MainActivity while
 * parsing continues.
 */
package app.catalogue;

import app.portal.RequestState;
import app.portal.StalkerClient;

import app.player.events.DispatchAdapter;
import app.ui.LoadRequest;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public abstract class JsonResponseReader {
    /**
     * Fields kept for objects that are direct elements of an array when filterChannels is on.
     */
    public static final HashSet channelKeys = new HashSet(Arrays.asList("id", "name", "cmd", "url", "stream_url", "tv_genre_id", "genre_id", "logo", "logo_30x30", "tv_archive", "archive", "has_archive", "allow_archive", "enable_archive", "enable_tv_archive", "catchup", "catch_up", "timeshift", "allow_timeshift", "is_archive", "archive_days", "catchup_days", "timeshift_days", "days_archive", "archive_days_count", "tv_archive_duration", "archive_duration", "archive_hours", "catchup_hours", "timeshift_hours", "number", "status", "xmltv_id", "epg_id", "ch_id"));

    /**
     * No adapter is passed, so rows may be trimmed but nothing is sent to the activity during
     * parsing.
     */
    public static Serializable readCatalogue(BufferedReader bufferedReader, boolean filterChannels) throws IOException {
        return readSkippingPrefix(bufferedReader, filterChannels, null);
    }

    // Skips an HTML wrapper until the JSON inside a JSON script tag or a pre tag begins
    public static Serializable readSkippingPrefix(Reader reader, boolean filterChannels, DispatchAdapter dispatchAdapter) throws IOException {
        // A one-character pushback lets the character that starts the JSON be returned to the
        // stream, so JsonReader sees it.
        PushbackReader pushbackReader = new PushbackReader(reader, 1);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // The first character that is neither whitespace nor a byte-order mark (U+FEFF) decides
        // the mode: '<' means markup, anything else means plain text.
        int atStart = 1;
        boolean isMarkup = false;
        int ch;
        while (true) {
            ch = pushbackReader.read();
            if (ch == -1) {
                break;
            }
            if (atStart != 0 && !Character.isWhitespace(ch) && ch != 65279) {
                isMarkup = ch == 60;
                atStart = 0;
            }
            // The characters checked are '{', '[', '"' and '\''. In plain text the first of these
            // ends the scan and everything before it is discarded, so for "abc{…}" reading starts
            // at '{'.
            if (ch == 123 || ch == 91 || ch == 34 || ch == 39) {
                if (!isMarkup) {
                    pushbackReader.unread(ch);
                    break;
                }
                String string = sb.toString();
                // In markup, the scan stops only when the buffered text ends with an opening
                // script tag of a JSON type followed only by whitespace, such as application/json
                // or application/ld+json.
                if (string.matches("(?is).*<script\\b[^>]*\\btype\\s*=\\s*['\"](?:application|text)/(?:[a-z0-9.+-]*\\+)?json['\"][^>]*>\\s*$")) {
                    pushbackReader.unread(ch);
                    break;
                }
                // A JSON payload directly after an opening pre tag is accepted the same way.
                if (string.matches("(?is).*<pre\\b[^>]*>\\s*$")) {
                    pushbackReader.unread(ch);
                    break;
                }
            }
            if (isMarkup) {
                // Only markup is buffered, because only markup is matched against tags.
                sb.append((char) ch);
            }
            count++;
            // Every character scanned counts, whitespace included; after 16384 the response is
            // rejected.
            if (count > 16384) {
                throw new IOException("Non-JSON response prefix");
            }
        }
        // The stream ended before any JSON start character.
        if (ch == -1) {
            throw new IOException("No JSON catalogue payload");
        }
        JsonReader jsonReader = new JsonReader(pushbackReader);
        try {
            jsonReader.setLenient(true);
            // The root is read with inArray false, so a top-level object is never filtered or
            // dispatched.
            Serializable value = readValue(jsonReader, 0, filterChannels, false, dispatchAdapter);
            jsonReader.close();
            return value;
        } catch (Throwable th) {
            try {
                jsonReader.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }

    public static Serializable parse(String str) throws IOException {
        Serializable value;
        String trimmed = str.trim();
        if (trimmed.startsWith("\ufeff")) {
            trimmed = trimmed.substring(1).trim();
        }
        // Markup is detected on the trimmed text, but the original string is passed, since
        // readSkippingPrefix skips leading whitespace and the byte-order mark itself.
        if (trimmed.startsWith("<")) {
            return readSkippingPrefix(new StringReader(str), false, null);
        }
        JsonReader jsonReader = new JsonReader(new StringReader(str));
        try {
            jsonReader.setLenient(true);
            // In lenient mode a bare word peeks as STRING. This check rejects such text unless the
            // first significant character is a quote, so "OK" fails while "\"OK\"" returns the
            // string OK.
            if (jsonReader.peek() == JsonToken.STRING) {
                int i = 0;
                while (i < str.length() && (Character.isWhitespace(str.charAt(i)) || str.charAt(i) == 65279)) {
                    i++;
                }
                if (i < str.length() && str.charAt(i) != '\"' && str.charAt(i) != '\'') {
                    throw new IOException("Non-JSON response prefix");
                }
            }
            value = readValue(jsonReader, 0, false, false, null);
            jsonReader.close();
        } catch (Throwable th) {
            try {
                jsonReader.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        return value;
    }

    /**
     * inArray is true only for direct elements of an array; it controls both key filtering and
     * dispatch.
     */
    public static Serializable readValue(JsonReader jsonReader, int depth, boolean filterChannels, boolean inArray, DispatchAdapter dispatchAdapter) throws IOException {
        if (depth > 256) {
            throw new IOException("JSON nesting too deep");
        }
        switch (jsonReader.peek()) {
            case BEGIN_OBJECT:
                LinkedHashMap map = new LinkedHashMap();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Values of kept fields are read with inArray false, so their nested objects
                    // keep all keys.
                    if (filterChannels && inArray && !channelKeys.contains(name)) {
                        jsonReader.skipValue();
                    } else {
                        map.put(name, readValue(jsonReader, depth + 1, filterChannels, false, dispatchAdapter));
                    }
                }
                jsonReader.endObject();
                // Dispatch needs an adapter, filtering on, an array element, a name, and one of
                // cmd, url or stream_url; otherwise the map is only returned.
                if (dispatchAdapter == null || !filterChannels || !inArray || !map.containsKey("name")) {
                    return map;
                }
                if (!map.containsKey("cmd") && !map.containsKey("url") && !map.containsKey("stream_url")) {
                    return map;
                }
                // A channel row inside a list is handed to the activity as soon as it is read
                String[] strings = MainActivity.stringTable;
                MainActivity mainActivity = (MainActivity) dispatchAdapter.target;
                RequestState requestState = (RequestState) dispatchAdapter.argument;
                // For the itv request type the raw row is also passed to addChannelRows.
                if ("itv".equals(requestState.params.get("type"))) {
                    mainActivity.addChannelRows(Collections.singletonList(map));
                }
                LoadRequest loadRequest = mainActivity.currentLoadRequest.get();
                // Without an unfinished load request no portal item is added, but the map is still
                // returned into its list.
                if (loadRequest == null || loadRequest.isFinished) {
                    return map;
                }
                try {
                    mainActivity.ensureActive();
                    // The copy keeps the cmd override out of the map returned to the caller.
                    LinkedHashMap row = new LinkedHashMap(map);
                    String url = StalkerClient.toText(row.get("url"));
                    // A non-empty url replaces cmd, so {"name":"A","cmd":"x","url":"u"} is added
                    // with cmd "u".
                    if (!url.isEmpty()) {
                        row.put("cmd", url);
                    }
                    String header = (String) requestState.headers.get("Authorization");
                    // "Bearer abc" yields "abc", any other header is used whole, and a missing
                    // header gives "".
                    String token = header == null ? "" : header.startsWith("Bearer ") ? header.substring(7) : header;
                    JSONObject jsonObject = new JSONObject(row);
                    HashMap itemsByKey = loadRequest.index;
                    ArrayList items = loadRequest.items;
                    mainActivity.addPortalItem(jsonObject, itemsByKey, items, requestState.url, requestState.name, token, Integer.MAX_VALUE);
                    // The list is published after each added row, so the view fills while the
                    // response is still streaming.
                    mainActivity.publishItems(items);
                    return map;
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            case BEGIN_ARRAY:
                ArrayList list = new ArrayList();
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    list.add(readValue(jsonReader, depth + 1, filterChannels, true, dispatchAdapter));
                }
                jsonReader.endArray();
                return list;
            case STRING:
                return jsonReader.nextString();
            case NUMBER:
                String text = jsonReader.nextString();
                try {
                    long number = Long.parseLong(text);
                    // Values that fit in an int become Integer and larger ones Long. "3000000000"
                    // becomes Long, "2.5" falls through to Double, and text that neither parser
                    // accepts becomes an IOException.
                    return (number < -2147483648L || number > 2147483647L) ? Long.valueOf(number) : Integer.valueOf((int) number);
                } catch (NumberFormatException unused) {
                    try {
                        return Double.valueOf(Double.parseDouble(text));
                    } catch (NumberFormatException e) {
                        throw new IOException("Invalid JSON number", e);
                    }
                }
            case BOOLEAN:
                return Boolean.valueOf(jsonReader.nextBoolean());
            case NULL:
                jsonReader.nextNull();
                // JSON null becomes Java null, and LinkedHashMap keeps the key with a null value.
                return null;
            default:
                throw new IOException("Expected JSON value");
        }
    }
}
