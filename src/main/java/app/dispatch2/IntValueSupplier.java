/*
 * Produces a value from a stored int only when invoked: kind 0 calls j30.b, and any other kind
 * calls j30.a. The result comes back as Object.
 */
package app.dispatch2;

import com.inmobi.media.j30;

import kotlin.jvm.functions.Function0;

public final class IntValueSupplier implements Function0 {
    public final int kind;
    public final int value;

    /**
     * The value comes before kind here, the reverse of the field order.
     */
    public IntValueSupplier(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override public final Object invoke() {
        switch (this.kind) {
            case 0:
                return j30.b(this.value);
            default:
                return j30.a(this.value);
        }
    }
}
