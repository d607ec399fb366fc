/*
 * Wraps one object and, on invoke, passes it to one of two static methods. Kind 0 casts it to x40
 * for y40.b, and any other kind casts it to y4_2 for y4_2.a; a mismatched object throws
 * ClassCastException at that point.
 */
package app.dispatch2;

import com.inmobi.media.x40;
import com.inmobi.media.y40;
import com.inmobi.media.y4_2;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier implements Function0 {
    public final int kind;
    public final Object thisRef;

    public ValueSupplier(Object thisRef, int kind) {
        this.kind = kind;
        this.thisRef = thisRef;
    }

    @Override public final Object invoke() {
        switch (this.kind) {
            case 0:
                return y40.b((x40) this.thisRef);
            default:
                return y4_2.a((y4_2) this.thisRef);
        }
    }
}
