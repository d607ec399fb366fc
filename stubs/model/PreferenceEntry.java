// Stand-in for WorkManager's Preference entity (androidx.work.impl.model.Preference), imported here as
// model.PreferenceEntry: a key and its long value.
package model;

public class PreferenceEntry {
    public final String key;
    public final Long value;

    public PreferenceEntry(String key, int value) {
        this.key = key;
        this.value = (long) value;
    }
}
