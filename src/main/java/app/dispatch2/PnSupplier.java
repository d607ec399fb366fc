/*
 * Function0 over a pn instance. Mode 0 returns the one-argument pn.a; any other mode returns the
 * two-argument pn.a with the fixed tag "IncompleteLogFinalizer".
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import com.inmobi.media.pn;

public final class PnSupplier implements Function0 {
    public final int mode;

    public final pn target;

    public PnSupplier(pn target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final Object invoke() {
        switch (mode) {
            case 0:
                return pn.a(target);

            default:
                return pn.a(target, "IncompleteLogFinalizer");
        }
    }
}
