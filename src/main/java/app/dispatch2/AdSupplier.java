/*
 * Kotlin Function0 that returns the result of one of four static calls on a stored au value,
 * chosen by mode. Mode 0 goes to me.a, 1 to mt.a and 2 to n90.a.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import com.inmobi.media.au;
import com.inmobi.media.me;
import com.inmobi.media.mt;
import com.inmobi.media.n90;
import com.inmobi.media.u8;

public final class AdSupplier implements Function0 {
    public final int mode;
    public final au source;

    public AdSupplier(au source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    public final Object invoke() {
        switch (mode) {
            case 0:
                return me.a(source);

            case 1:
                return mt.a(source);

            case 2:
                return n90.a(source);

            // Any mode outside 0 to 2, negative values included, falls through to u8.a.
            default:
                return u8.a(source);
        }
    }
}
