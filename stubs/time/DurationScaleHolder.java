// Stand-in for Kotlin's Duration raw-value shift (kotlin.time.Duration), imported here as
// time.DurationScaleHolder: how far the stored count is shifted to make room for the unit bit.
package time;

public final class DurationScaleHolder {
    public static final int scaleMask = 1;

    private DurationScaleHolder() {
    }
}
