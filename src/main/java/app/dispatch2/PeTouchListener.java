/*
 * Touch listener that hands each view and MotionEvent, together with a stored pe_2 instance, to a
 * pe_2 method picked by mode. Mode 0 goes to d, 1 to a, 2 to c, and any other value to b.
 */
package app.dispatch2;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.pe_2;

public final class PeTouchListener implements View.OnTouchListener {
    public final int mode;

    public final pe_2 target;

    public PeTouchListener(pe_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The pe_2 method's boolean is returned unchanged, and Android treats true as the touch having
     * been consumed.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0:
                return pe_2.d(target, view, event);

            case 1:
                return pe_2.a(target, view, event);

            case 2:
                return pe_2.c(target, view, event);

            default:
                return pe_2.b(target, view, event);
        }
    }
}
