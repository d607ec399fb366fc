// Stand-in for the enum-switch mapping of WorkManager's WorkInfo.State
// (androidx.work.impl.model.WorkTypeConverters$WhenMappings), referenced here as k1.b_2: a maps the
// state code (1 ENQUEUED, 2 RUNNING, 3 SUCCEEDED, 4 FAILED, 5 BLOCKED, 6 CANCELLED) to its ordinal,
// or -1 for an unknown code.
package k1;

public final class b_2 {
    private b_2() {
    }

    public static int a(int state) {
        return state >= 1 && state <= 6 ? state - 1 : -1;
    }
}
