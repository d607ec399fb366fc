/*
 * Calls one of five static zt methods on a stored zt only when invoked, and returns that method's
 * result.
 */
package app.dispatch2;

import com.inmobi.media.zt;

import kotlin.jvm.functions.Function0;

public final class ProviderSupplier implements Function0 {
    public final int kind;
    public final zt thisRef;

    @Override
    public final Object invoke() {
        // Mapping: 0 c, 1 e, 2 b, 3 a, and 4 or any other value d.
        switch (this.kind) {
            case 0:
                return zt.c(this.thisRef);
            case 1:
                return zt.e(this.thisRef);
            case 2:
                return zt.b(this.thisRef);
            case 3:
                return zt.a(this.thisRef);
            default:
                return zt.d(this.thisRef);
        }
    }

    public ProviderSupplier(zt ztVar, int i) {
        this.kind = i;
        this.thisRef = ztVar;
    }
}
