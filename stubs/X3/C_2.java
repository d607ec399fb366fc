// Stand-in for kotlinx.coroutines' JobSupport helpers (kotlinx.coroutines.JobSupportKt), referenced here
// as X3.C_2: e = the COMPLETING_WAITING_CHILDREN marker, D = unboxState.
package X3;

public final class C_2 {
    public static final Object e = new Object() {
        @Override
        public String toString() {
            return "COMPLETING_WAITING_CHILDREN";
        }
    };

    private C_2() {
    }

    /** States are stored unboxed here, so the state is the value. */
    public static Object D(Object state) {
        return state;
    }
}
