/*
 * Streams a catalogue response with Android's JsonReader, never building the whole document in
 * memory. parseCatalogue opens a lenient reader and calls readEnvelope, which walks down through
 * wrapper objects and JSON held inside strings until it reaches the first array. Each object in
 * that array is read by readRow, which keeps only whitelisted fields and uses readValue for their
 * values. Each row is turned into a Channel by MainActivity.parseChannel and appended to the
 * ImportContext's item list. The recursion shares its state through single-element arrays: a row
 * counter and a flag marking that the list has been found.
 */
package app.catalogue;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

import app.ui.CatalogueSizeLimitReader;
import app.ui.Channel;
import app.ui.ImportContext;

public abstract class CatalogueParser {
    /**
     * Field names readEnvelope will follow into; any other field is skipped. They stop being
     * followed once a list has been found.
     */
    public static final HashSet envelopeKeys = new HashSet(Arrays.asList(new String[]{"js", "data", "items", "available_channels", "channels", "streams", "movies", "series", "categories", "results", "result", "list", "records", "rows", "payload", "response"}));
    /**
     * Whitelist used by readRow. A field not named here is skipped with skipValue, so its value is
     * never turned into objects.
     */
    public static final HashSet rowKeys = new HashSet(Arrays.asList(new String[]{"id", "name", "stream_id", "series_id", "category_id", "direct_source", "stream_icon", "cover", "epg_channel_id", "container_extension", "tv_archive", "enable_tv_archive", "tv_archive_duration", "catchup_days", "year", "releaseDate", "plot", "cmd", "url", "stream_url", "tv_genre_id", "genre_id", "logo", "logo_30x30", "xmltv_id", "epg_id", "number", "status", "archive", "has_archive", "allow_archive", "enable_archive", "catchup", "catch_up", "timeshift", "allow_timeshift", "is_archive", "archive_days", "timeshift_days", "days_archive", "archive_days_count", "archive_duration", "archive_hours", "catchup_hours", "timeshift_hours"}));

    /**
     * Converts the current token into an org.json value. Nested objects go through readRow, so the
     * whitelist applies at every level. An object level adds two to depth (readValue at d, then
     * readRow at d+1, its fields at d+2), so a chain of objects stops after about sixteen levels.
     */
    public static Object readValue(JsonReader jsonReader, int depth) throws IOException, JSONException {
        if (depth > 32) {
            throw new IOException("Catalogue row too deep");
        }
        switch (jsonReader.peek()) {
            case BEGIN_OBJECT:
                return readRow(jsonReader, depth + 1);
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    array.put(readValue(jsonReader, depth + 1));
                }
                jsonReader.endArray();
                return array;
            case STRING:
                return jsonReader.nextString();
            case NUMBER:
                // Numbers are read as text so that integers keep full precision: "12" becomes Long
                // 12, while "1.5" fails parseLong and becomes Double 1.5.
                String text = jsonReader.nextString();
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(text);
                }
            case BOOLEAN:
                return Boolean.valueOf(jsonReader.nextBoolean());
            case NULL:
                jsonReader.nextNull();
                // JSONObject.NULL is returned rather than Java null because JSONObject.put with
                // null removes the key, which would drop the field.
                return JSONObject.NULL;
            default:
                throw new IOException("Invalid catalogue row");
        }
    }

    // Reads an object, keeping only the known row keys
    public static JSONObject readRow(JsonReader jsonReader, int depth) throws IOException, JSONException {
        // Depth is shared with readValue, so the two together enforce the same limit of 32.
        if (depth > 32) {
            throw new IOException("Catalogue row too deep");
        }
        JSONObject row = new JSONObject();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (rowKeys.contains(name)) {
                row.put(name, readValue(jsonReader, depth + 1));
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return row;
    }

    // Descends through wrapper objects and JSON-in-string values until the first list of rows
    public static void readEnvelope(JsonReader jsonReader, ImportContext importContext, int[] rowCount, boolean[] listFound, int depth) throws IOException, JSONException {
        // Counts only envelope levels and JSON-in-string hops, separately from the row depth
        // limit.
        if (depth > 16) {
            throw new IOException("Catalogue envelope too deep");
        }
        switch (jsonReader.peek()) {
            case BEGIN_OBJECT:
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Once a list is found, later fields are skipped even if they are envelope
                    // keys, so the first list in document order wins. For
                    // {"data":{"items":[…]},"channels":[…]} only items is read.
                    if (envelopeKeys.contains(name) && !listFound[0]) {
                        readEnvelope(jsonReader, importContext, rowCount, listFound, depth + 1);
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                return;
            case BEGIN_ARRAY:
                if (listFound[0]) {
                    jsonReader.skipValue();
                    return;
                }
                // The flag is set before any element is read, so an empty array still counts as
                // the list and parseCatalogue does not fail.
                listFound[0] = true;
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    // Strings, numbers and nested arrays inside the list are skipped and not
                    // counted.
                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                        jsonReader.skipValue();
                    } else {
                        // Row depth restarts at 0 for each row, whatever the envelope depth.
                        JSONObject row = readRow(jsonReader, 0);
                        rowCount[0] = rowCount[0] + 1;
                        String[] strings = MainActivity.stringTable;
                        MainActivity mainActivity = importContext.activity;
                        String sourceUrl = importContext.sourceUrl;
                        String username = importContext.username;
                        String password = importContext.password;
                        String type = importContext.type;
                        // Every object is counted in rowCount, even when parseChannel returns null
                        // and nothing is added.
                        Channel channel = MainActivity.parseChannel(row, sourceUrl, username, password, type, importContext.categories);
                        if (channel != null) {
                            ArrayList items = importContext.items;
                            items.add(channel);
                            // For live imports the growing list is published after every added
                            // channel; other types only accumulate.
                            if ("live".equals(type)) {
                                mainActivity.publishItems(items);
                            }
                        }
                    }
                }
                jsonReader.endArray();
                return;
            case STRING:
                String text = jsonReader.nextString();
                // A string that looks like JSON is parsed as its own document and searched the
                // same way, as in {"js":"[{\"id\":1}]"}. Any other string is ignored.
                if (text.trim().startsWith("[") || text.trim().startsWith("{")) {
                    JsonReader nestedReader = new JsonReader(new StringReader(text));
                    try {
                        nestedReader.setLenient(true);
                        readEnvelope(nestedReader, importContext, rowCount, listFound, depth + 1);
                        nestedReader.close();
                        return;
                    } catch (Throwable th) {
                        try {
                            nestedReader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                }
                return;
            default:
                // Numbers, booleans and null at envelope level carry no rows and are skipped.
                jsonReader.skipValue();
                return;
        }
    }

    public static void parseCatalogue(CatalogueSizeLimitReader catalogueSizeLimitReader, ImportContext importContext) throws IOException, JSONException {
        JsonReader jsonReader = new JsonReader(catalogueSizeLimitReader);
        try {
            // Lenient mode accepts looser syntax such as unquoted names or single-quoted strings.
            jsonReader.setLenient(true);
            int[] rowCount = {0};
            boolean[] listFound = {false};
            readEnvelope(jsonReader, importContext, rowCount, listFound, 0);
            // A response with no array anywhere on the followed path, such as {"status":"ok"}, is
            // rejected here.
            if (!listFound[0]) {
                throw new IOException("Catalogue response is not a list");
            }
            jsonReader.close();
        } catch (Throwable th) {
            // Closes the reader before rethrowing, keeping any close error as suppressed.
            try {
                jsonReader.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }
}
