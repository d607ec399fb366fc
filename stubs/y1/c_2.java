// Stand-in for WorkManager's ContentUriTriggers.Trigger (androidx.work.Constraints.ContentUriTrigger),
// referenced here as y1.c_2: a = whether descendants trigger too, b = the content URI.
package y1;

import android.net.Uri;

public final class c_2 {
    public final boolean a;
    public final Uri b;

    public c_2(boolean triggeredForDescendants, Uri uri) {
        this.a = triggeredForDescendants;
        this.b = uri;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof c_2)) return false;
        c_2 that = (c_2) other;
        return a == that.a && b.equals(that.b);
    }

    @Override
    public int hashCode() {
        return b.hashCode() * 31 + (a ? 1 : 0);
    }
}
