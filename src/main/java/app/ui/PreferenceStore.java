/*
 * Reads check the in-memory map first and otherwise fall back to the activity's prefs, under
 * prefix plus the prefKey form of the key. Writes go only to the map, never to prefs.
 */
package app.ui;

import java.util.LinkedHashMap;

import pe.allerix.iptv.MainActivity;
import app.portal.KeyValueStore;

/** Key-value store that prefers in-memory values and falls back to the activity's preferences. */
public final class PreferenceStore implements KeyValueStore {
    public final MainActivity activity;
    public final LinkedHashMap<String, String> values;
    public final String prefix;

    public PreferenceStore(MainActivity activity, LinkedHashMap<String, String> values, String prefix) {
        this.activity = activity;
        this.values = values;
        this.prefix = prefix;
    }

    @Override public void put(String key, String value) {
        values.put(key, value);
    }

    @Override public String get(String key) {
        // containsKey, not a null test, so a key mapped to null in memory still hides the stored
        // value. A key found in neither place reads as the "" default passed below.
        if (values.containsKey(key)) return values.get(key);
        return activity.prefs
                .getString(prefix + MainActivity.prefKey(key), "");
    }
}
