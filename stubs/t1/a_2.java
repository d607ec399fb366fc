// Stand-in for AndroidX tracing's TraceApi29Impl (androidx.tracing.TraceApi29Impl), referenced here as
// t1.a_2: a = Trace.isEnabled().
package t1;

import android.os.Trace;

public final class a_2 {
    private a_2() {
    }

    public static boolean a() {
        return Trace.isEnabled();
    }
}
