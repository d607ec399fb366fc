// Stand-in for Kotlin's millisecond clamp of a Duration (kotlin.ranges coerceIn to the largest millisecond
// count a Duration stores), imported here as ranges.DurationUtils.
package ranges;

public final class DurationUtils {
    /** 2^62 - 1: the largest magnitude that still fits once shifted left by one bit. */
    public static final long MAX_MILLIS = 4611686018427387903L;

    private DurationUtils() {
    }

    public static long coerceToRange(long millis) {
        return Math.max(-MAX_MILLIS, Math.min(MAX_MILLIS, millis));
    }
}
