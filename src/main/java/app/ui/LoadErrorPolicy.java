/*
 * Retry policy that refuses to retry after an HTTP 403 and otherwise uses the parent's delay.
 */
package app.ui;

import java.io.IOException;

public final class LoadErrorPolicy extends loading.RetryPolicy {
    @Override
    public final long retryDelayFor(loadinfo.Outcome info) {
        Throwable cause = info.exception;
        while (true) {
            if (cause != null) {
                // An HTTP 403 anywhere in the cause chain is never retried.
                if ((cause instanceof http.PlayerHttpException) && ((http.PlayerHttpException) cause).responseCode == 403) {
                    // -9223372036854775807 is Long.MIN_VALUE + 1 and is returned in place of a
                    // delay. The loop over getCause() finds a 403 wrapped at any depth.
                    return -9223372036854775807L;
                }
                cause = cause.getCause();
            } else {
                return super.retryDelayFor(info);
            }
        }
    }

    public LoadErrorPolicy(int i) {
        super(i);
    }
}
