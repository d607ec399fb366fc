/*
 * Function1 bound to an r3_2 receiver that casts its single argument according to mode. Modes 0
 * and 1 expect a c1_2 and call n3_2.a or p3_2.a; any other mode expects a ze and calls r3_2.a.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function1;

import com.inmobi.media.c1_2;
import com.inmobi.media.n3_2;
import com.inmobi.media.p3_2;
import com.inmobi.media.r3_2;
import com.inmobi.media.ze;

public final class ReceiverConsumer implements Function1 {
    public final int mode;
    public final r3_2 receiver;

    public ReceiverConsumer(r3_2 receiver, int mode) {
        this.mode = mode;
        this.receiver = receiver;
    }

    /**
     * Passing an argument of the wrong type for the mode throws ClassCastException at the cast.
     */
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                return n3_2.a(receiver, (c1_2) obj);
            case 1:
                return p3_2.a(receiver, (c1_2) obj);
            default:
                return r3_2.a(receiver, (ze) obj);
        }
    }
}
