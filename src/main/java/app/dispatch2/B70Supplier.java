/*
 * Function0 over a b70 instance that returns b70.d for mode 0 and b70.c for every other mode.
 * Unlike the sibling classes, its constructor takes the mode first.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import com.inmobi.media.b70;

public final class B70Supplier implements Function0 {
    public final int mode;

    public final b70 target;

    public B70Supplier(int i, b70 target) {
        this.mode = i;
        this.target = target;
    }

    public final Object invoke() {
        switch (mode) {
            case 0:
                return b70.d(target);

            default:
                return b70.c(target);
        }
    }
}
