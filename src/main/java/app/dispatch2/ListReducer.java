package app.dispatch2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.inmobi.media.b50;
import com.inmobi.media.i40;

import java.util.List;

/**
 * Mode 0 uses b50.b and any other mode uses b50.a. The two call arguments are cast to List and
 * Function1, and a mismatch throws ClassCastException.
 */
public final class ListReducer implements Function2 {
    public final int mode;
    public final b50 first;
    public final i40 second;

    public ListReducer(b50 first, i40 second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object list, Object lineConsumer) {
        int mode = this.mode;
        List list2 = (List) list;
        Function1 lineConsumer2 = (Function1) lineConsumer;
        switch (mode) {
            case 0:
                return b50.b(this.first, this.second, list2, lineConsumer2);

            default:
                return b50.a(this.first, this.second, list2, lineConsumer2);
        }
    }
}
