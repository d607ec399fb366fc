package profile.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded map that drops its least recently used entry once it holds more than the limit of its
 * kind. Kind 2 is the subtitle translation cache (SubtitleController); kinds 7 and 8 are the HLS
 * segment URL and segment key maps of PlaylistRenewer, which must hold every segment of the
 * playlists merged so far.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
    public final int kind;

    public LruMap(int kind) {
        this(16, 0.75f, true, kind);
    }

    public LruMap(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    /** The most entries the map keeps for its kind. */
    public int maxEntries() {
        switch (kind) {
            case 7:
            case 8:
                return Integer.MAX_VALUE;
            default:
                return 256;
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries();
    }
}
