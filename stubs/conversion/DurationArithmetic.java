// Stand-in for Kotlin's duration unit conversions (kotlin.time.DurationUnitKt convertDurationUnit and
// convertDurationUnitOverflow), imported here as conversion.DurationArithmetic.
package conversion;

import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

public final class DurationArithmetic {
    private DurationArithmetic() {
    }

    /** value in from, expressed in to; results beyond the long range clamp to Long.MIN/MAX_VALUE. */
    public static long convert(long value, DurationUnit from, DurationUnit to) {
        return DurationUnitKt.toTimeUnit(to).convert(value, DurationUnitKt.toTimeUnit(from));
    }

    /** Like convert: a result beyond the long range clamps to Long.MIN_VALUE or Long.MAX_VALUE. */
    public static long convertSaturating(long value, DurationUnit from, DurationUnit to) {
        return DurationUnitKt.toTimeUnit(to).convert(value, DurationUnitKt.toTimeUnit(from));
    }
}
