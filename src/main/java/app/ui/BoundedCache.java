/*
 * A LinkedHashMap whose size limit and eviction rule come from an integer kind fixed at
 * construction. LinkedHashMap calls removeEldestEntry after each insertion, so every put is
 * followed by a check against that kind's bound. Kinds 0 to 3 read the low-memory setting from a
 * MainActivity owner on every check. Kind 4 records each eviction in its zzq owner while holding
 * that owner's lock. Kind 2 also refuses, in put, to store oversized lists.
 */
package app.ui;

import android.util.Pair;

import com.google.android.gms.ads.nonagon.signalgeneration.zzo;
import com.google.android.gms.ads.nonagon.signalgeneration.zzq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import pe.allerix.iptv.MainActivity;

public final class BoundedCache extends LinkedHashMap {
    public final int kind;
    public final Object owner;

    @Override
    public Object put(Object key, Object value) {
        // Kind 2 maps a URL to a channel list. A list longer than 2000 items is not cached, and
        // any older entry for that URL is removed instead, so no stale list stays behind for it.
        switch (this.kind) {
            case 2:
                String url = (String) key;
                ArrayList<Channel> items = (ArrayList) value;
                if (items == null || items.size() <= 2000) {
                    return (ArrayList) super.put(url, items);
                }
                return (ArrayList) remove(url);
            default:
                return super.put(key, value);
        }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        int i = 2;
        boolean z = true;
        zzq queue;
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 keep one entry in low-memory mode and two otherwise. Returning
                // true makes LinkedHashMap evict the eldest entry.
                if (size() <= (((MainActivity) this.owner).isLowMemoryMode() ? 1 : 2)) {
                    z = false;
                }
                return z;
            case 1:
                if (size() <= (((MainActivity) this.owner).isLowMemoryMode() ? 1 : 2)) {
                    z = false;
                }
                return z;
            case 2:
                // Example: outside low-memory mode with a 512 MB heap limit, the bound is 4, so
                // the fifth put evicts the eldest entry. Below that heap limit the bound stays 2.
                long maxMemory = Runtime.getRuntime().maxMemory();
                // Keep more entries when the heap limit is above 256 MB
                if (((MainActivity) this.owner).isLowMemoryMode()) {
                    i = 1;
                } else if (maxMemory > 268435456) {
                    i = 4;
                }
                if (size() <= i) {
                    z = false;
                }
                return z;
            case 3:
                // Kind 3 allows 256 or 2048 entries. Because it is built in insertion order, it
                // evicts the oldest inserted entry rather than the least recently read one.
                if (size() <= (((MainActivity) this.owner).isLowMemoryMode() ? 256 : 2048)) {
                    z = false;
                }
                return z;
            default:
                queue = (zzq) this.owner;
                boolean removed = false;
                // Locking the owner keeps the size check and the append to its f list together.
                // When the size is above the owner's a, the eldest key and its value's b are added
                // to f, and then the entry is evicted.
                synchronized (queue) {
                    if (size() > queue.a) {
                        queue.f.add(new Pair((String) eldest.getKey(), ((zzo) eldest.getValue()).b));
                        if (size() <= queue.a) {
                            z = false;
                        }
                        removed = z;
                    }
                }
                return removed;
        }
    }

    public BoundedCache(MainActivity owner, int kind) {
        // Kind 3 starts at capacity 16 in insertion order. Every other kind starts at 6 in access
        // order, so a get moves an entry to the young end and eviction drops the least recently
        // used entry.
        super(kind == 3 ? 16 : 6, 0.75f, kind != 3);
        this.kind = kind;
        this.owner = owner;
    }

    public BoundedCache(zzq queue) {
        super();
        this.kind = 4;
        Objects.requireNonNull(queue);
        this.owner = queue;
    }

    public BoundedCache(int kind, MainActivity owner, boolean accessOrder) {
        // Always uses access order with initial capacity 4, whatever kind is given.
        super(4, 0.75f, true);
        this.kind = kind;
        this.owner = owner;
    }
}
