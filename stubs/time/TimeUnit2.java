// Stand-in for Kotlin's DurationUnit (kotlin.time.DurationUnit), imported here as time.TimeUnit2: the units
// from nanoseconds to days, in increasing order, each backed by java.util.concurrent.TimeUnit.
package time;

import java.util.concurrent.TimeUnit;

public enum TimeUnit2 {
    NANOSECONDS(TimeUnit.NANOSECONDS),
    MICROSECONDS(TimeUnit.MICROSECONDS),
    MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS),
    MINUTES(TimeUnit.MINUTES),
    HOURS(TimeUnit.HOURS),
    DAYS(TimeUnit.DAYS);

    public final TimeUnit timeUnit;

    TimeUnit2(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
}
