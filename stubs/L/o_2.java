// Stand-in for Media3's FlagSet (androidx.media3.common.FlagSet), referenced here as L.o_2: a set of int flags.
package L;

import java.util.Arrays;

public class o_2 {
    private final int[] flags;

    /**
     * Takes flags directly, sorted without duplicates; Media3's FlagSet is built only through its
     * Builder.
     */
    public o_2(int... flags) {
        int[] sorted = flags.clone();
        Arrays.sort(sorted);
        int n = 0;
        for (int i = 0; i < sorted.length; i++) {
            if (i == 0 || sorted[i] != sorted[i - 1]) {
                sorted[n++] = sorted[i];
            }
        }
        this.flags = Arrays.copyOf(sorted, n);
    }

    public boolean contains(int flag) {
        return Arrays.binarySearch(flags, flag) >= 0;
    }

    public boolean containsAny(int... flags) {
        for (int f : flags) {
            if (contains(f)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return flags.length;
    }

    public int get(int index) {
        return flags[index];
    }
}
