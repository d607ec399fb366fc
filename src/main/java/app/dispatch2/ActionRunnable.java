/*
 * Defers one of two static i70 calls until the Runnable is run. The four objects captured at
 * construction are passed through unchanged, and the kind number picks which call is made.
 */
package app.dispatch2;

import com.inmobi.media.b70;
import com.inmobi.media.c80;
import com.inmobi.media.i70;
import com.inmobi.media.j70;
import com.inmobi.media.vm0;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final vm0 thisRef;
    public final c80 obj;
    public final j70 thisRef2;
    public final b70 thisRef3;

    public ActionRunnable(vm0 source, c80 event, j70 listener, b70 callback, int kind) {
        this.kind = kind;
        this.thisRef = source;
        this.obj = event;
        this.thisRef2 = listener;
        this.thisRef3 = callback;
    }

    @Override public final void run() {
        // Kind 0 goes to i70.b, and every other value, not only 1, falls through to i70.a. Both
        // get the same four arguments in the same order.
        switch (this.kind) {
            case 0:
                j70 listener = this.thisRef2;
                b70 callback = this.thisRef3;
                i70.b(this.thisRef, this.obj, listener, callback);
                return;
            default:
                j70 listener2 = this.thisRef2;
                b70 callback2 = this.thisRef3;
                i70.a(this.thisRef, this.obj, listener2, callback2);
                return;
        }
    }
}
