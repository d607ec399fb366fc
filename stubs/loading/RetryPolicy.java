// Stand-in for Media3's DefaultLoadErrorHandlingPolicy, imported here as loading.RetryPolicy (app.ui.LoadErrorPolicy
// extends it). retryDelayFor is getRetryDelayMsFor: a missing file is not retried (C.TIME_UNSET), any other
// error after one second per failure so far, at most five seconds.
package loading;

import java.io.FileNotFoundException;

public class RetryPolicy {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final int minimumLoadableRetryCount;

    public RetryPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    public long retryDelayFor(loadinfo.Outcome info) {
        if (info.exception instanceof FileNotFoundException) {
            return TIME_UNSET;
        }
        return Math.min(Math.max(info.errorCount - 1, 0) * 1000L, 5000L);
    }
}
