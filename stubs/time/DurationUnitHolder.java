// Stand-in for Kotlin's Duration unit tag (kotlin.time.Duration, low bit of the raw value), imported here as
// time.DurationUnitHolder: the bit that marks a millisecond value.
package time;

public final class DurationUnitHolder {
    public static final int unitMask = 1;

    private DurationUnitHolder() {
    }
}
