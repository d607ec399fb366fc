// Stand-in for WorkManager's PreferenceDao (androidx.work.impl.model.PreferenceDao), imported here as
// database.DaoBridge, which the decompiled code also builds as a Google Mobile Ads provider. The
// preferences are kept in memory: getLongValue reads back what insertPreference stored.
package database;

import inject.Provider;
import model.PreferenceEntry;

import java.util.concurrent.ConcurrentHashMap;

public class DaoBridge implements Provider {
    public final Object owner;
    public final Provider source;
    public final int kind;
    public final boolean flag;
    public final ConcurrentHashMap<String, Long> values = new ConcurrentHashMap<>();

    public DaoBridge(Object owner, Provider source, int kind, boolean flag) {
        this.owner = owner;
        this.source = source;
        this.kind = kind;
        this.flag = flag;
    }

    /** What the ads code builds from these parts is not visible in the decompiled code. */
    @Override
    public Object zza_3() {
        throw new UnsupportedOperationException("the ads product of DaoBridge is not known");
    }

    /** The stored value, or null when key was never stored. */
    public Long getLongValue(String key) {
        return values.get(key);
    }

    public void insertPreference(PreferenceEntry entry) {
        if (entry.value == null) {
            values.remove(entry.key);
        } else {
            values.put(entry.key, entry.value);
        }
    }
}
