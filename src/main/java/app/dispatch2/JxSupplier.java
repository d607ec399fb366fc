/*
 * Defers one of eight static jx methods on a stored jx instance until invoke, and returns that
 * method's result. The kind set at construction picks the method.
 */
package app.dispatch2;

import com.inmobi.media.jx;

import kotlin.jvm.functions.Function0;

public final class JxSupplier implements Function0 {
    public final int kind;
    public final jx thisRef;

    @Override
    public final Object invoke() {
        // The mapping is not alphabetical: 0 g, 1 c, 2 e, 3 h, 4 b, 5 a, 6 f, and 7 or any other
        // value d.
        switch (this.kind) {
            case 0:
                return jx.g(this.thisRef);
            case 1:
                return jx.c(this.thisRef);
            case 2:
                return jx.e(this.thisRef);
            case 3:
                return jx.h(this.thisRef);
            case 4:
                return jx.b(this.thisRef);
            case 5:
                return jx.a(this.thisRef);
            case 6:
                return jx.f(this.thisRef);
            default:
                return jx.d(this.thisRef);
        }
    }

    public JxSupplier(jx jxVar, int i) {
        this.kind = i;
        this.thisRef = jxVar;
    }
}
