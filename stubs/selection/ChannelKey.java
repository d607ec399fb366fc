// Stand-in for Media3's DefaultTrackSelector.AudioTrackInfo, imported here as selection.ChannelKey:
// one candidate track with its support flags, level (channel count) and rate (sample rate); compareBase
// ranks two candidates by support, then preference (the better one compares greater).
package selection;

import collect.ComparatorStart;

public class ChannelKey {
    public final boolean supported;
    public final boolean preferred;
    public final int level;
    public final int rate;

    public ChannelKey(boolean supported, boolean preferred, int level, int rate) {
        this.supported = supported;
        this.preferred = preferred;
        this.level = level;
        this.rate = rate;
    }

    public static int compareBase(ChannelKey left, ChannelKey right) {
        return ComparatorStart.of(Boolean.compare(left.supported, right.supported))
                .compareInts(left.preferred ? 1 : 0, right.preferred ? 1 : 0).result();
    }
}
