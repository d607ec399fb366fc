/*
 * Routes a view click to one of eight static l30 methods, each given the stored Function1 and the
 * clicked view. The kind chosen at construction picks the method.
 */
package app.dispatch2;

import android.view.View;

import com.inmobi.media.l30;

import kotlin.jvm.functions.Function1;

public final class ButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final Function1 thisRef;

    public ButtonClickHandler(Function1 lineConsumer, int i) {
        this.kind = i;
        this.thisRef = lineConsumer;
    }

    @Override public final void onClick(View view) {
        // Kinds 0 to 6 map to l30.a through l30.g in order. Kind 7 and any other value, including
        // negatives, go to l30.h.
        switch (this.kind) {
            case 0:
                l30.a(this.thisRef, view);
                return;
            case 1:
                l30.b(this.thisRef, view);
                return;
            case 2:
                l30.c(this.thisRef, view);
                return;
            case 3:
                l30.d(this.thisRef, view);
                return;
            case 4:
                l30.e(this.thisRef, view);
                return;
            case 5:
                l30.f(this.thisRef, view);
                return;
            case 6:
                l30.g(this.thisRef, view);
                return;
            default:
                l30.h(this.thisRef, view);
                return;
        }
    }
}
