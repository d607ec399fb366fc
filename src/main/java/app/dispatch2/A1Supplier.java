/*
 * Wraps an a1_2 instance as a no-argument Kotlin function. Its invoke returns a1_2.b(target) when
 * mode is 0 and a1_2.c(target) for any other mode.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import com.inmobi.media.a1_2;

public final class A1Supplier implements Function0 {
    public final int mode;

    public final a1_2 target;

    public A1Supplier(a1_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final Object invoke() {
        switch (mode) {
            case 0:
                return a1_2.b(target);

            default:
                return a1_2.c(target);
        }
    }
}
