/*
 * A touch listener whose only field, kind, picks between two static handlers: kind 0 uses i60.a
 * and any other value uses jt.a.
 */
package app.dispatch2;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.i60;
import com.inmobi.media.jt;

public final class OnTouchDispatcher implements View.OnTouchListener {
    public final int kind;

    public OnTouchDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * The handler's boolean is returned unchanged, so the handler decides whether the touch counts
     * as consumed.
     */
    @Override public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
            case 0:
                return i60.a(view, motionEvent);
            default:
                return jt.a(view, motionEvent);
        }
    }
}
