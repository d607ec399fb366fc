// Stand-in for a bag of library helpers that the shrinker merged under the name
// app.ui.Preconditions: Kotlin's compareValues (app.sorting.SortComparator), a log-tag helper of
// an executor library (app.concurrent.RunnableWrapper) and Play Billing's error logging
// (billing.callback.DelegateCallback). Errors are written to the Android log; nothing is sent.
package app.ui;

import android.util.Log;

public final class Preconditions {
    private Preconditions() {
    }

    /** Nulls sort first; otherwise the values' natural order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareValues(Comparable first, Comparable second) {
        if (first == second) return 0;
        if (first == null) return -1;
        if (second == null) return 1;
        return first.compareTo(second);
    }

    /** Log tags are at most 23 characters long. */
    public static String logTag(String name) {
        return name.length() <= 23 ? name : name.substring(0, 23);
    }

    public static void logError(Object reason, Object result, Object logger, int operation, Object requestId) {
        Log.w("BillingClient", "operation " + operation + " request " + requestId + ": " + reason + " (" + result + ")");
    }

    public static void logErrorWithMessage(Object reason, Object result, Object logger, int operation, Object requestId, Object message) {
        Log.w("BillingClient", "operation " + operation + " request " + requestId + ": " + reason + " (" + result + "): " + message);
    }
}
