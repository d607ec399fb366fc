// Stand-in for WorkManager's ContentUriTriggers (androidx.work.ContentUriTriggers), referenced here as
// y1.d_2: a = the triggers (y1.c_2), in insertion order.
package y1;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {
    public final Set<c_2> a = new LinkedHashSet<>();

    public d_2() {
    }
}
