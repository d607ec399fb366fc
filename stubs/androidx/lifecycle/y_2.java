// Stand-in for AndroidX's MutableLiveData (androidx.lifecycle.MutableLiveData), imported here as
// androidx.lifecycle.y_2. a is the lock, d the value waiting to be published (h when none), g the
// task that publishes it on the main thread.
package androidx.lifecycle;

public class y_2 {
    /** Marks that no value is waiting. */
    public static final Object h = new Object();

    public final Object a = new Object();
    public volatile Object d = h;
    public final apptext.PendingRunnable g = this::publish;

    private volatile Object value = h;
    private int version = -1;

    public y_2() {
    }

    private void publish() {
        Object next;
        synchronized (a) {
            next = d;
            d = h;
        }
        if (next == h) {
            return;
        }
        value = next;
        version++;
    }

    /** The published value, null before the first. */
    public Object getValue() {
        Object current = value;
        return current == h ? null : current;
    }

    public int getVersion() {
        return version;
    }
}
