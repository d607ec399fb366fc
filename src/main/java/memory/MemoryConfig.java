package memory;

/**
 * Cache limits picked for the device: profile is "LOW", "BALANCED" or "STANDARD"; cacheBytes is
 * the in-memory image cache size; maxImageSize the longest decoded image side in pixels;
 * maxEntries how many decoded items may be kept; reduced whether the device is below the standard
 * profile.
 */
public final class MemoryConfig {
    public final String profile;
    public final int cacheBytes;
    public final int maxImageSize;
    public final int maxEntries;
    public final boolean reduced;

    public MemoryConfig(String profile, int cacheBytes, int maxImageSize, int maxEntries, boolean reduced) {
        this.profile = profile;
        this.cacheBytes = cacheBytes;
        this.maxImageSize = maxImageSize;
        this.maxEntries = maxEntries;
        this.reduced = reduced;
    }

    @Override
    public String toString() {
        return profile + " cache=" + cacheBytes + " maxImage=" + maxImageSize + " entries=" + maxEntries + (reduced ? " reduced" : "");
    }
}
