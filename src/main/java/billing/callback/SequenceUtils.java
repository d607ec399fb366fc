package billing.callback;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class SequenceUtils {
    private SequenceUtils() {
    }

    /** Moves view into parent (filling it), taking it out of any other parent first. */
    public static void attachView(View view, ViewGroup parent) {
        if (view == null || parent == null) {
            return;
        }
        ViewParent current = view.getParent();
        if (current == parent) {
            return;
        }
        if (current instanceof ViewGroup) {
            ((ViewGroup) current).removeView(view);
        }
        parent.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
    }
}
