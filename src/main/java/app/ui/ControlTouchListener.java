/*
 * One touch listener shared by several views, with action choosing the behaviour. Cases 0 and 3
 * and any other value show the controls on a press, case 1 resets the controls timeout on a press,
 * and case 2 resets it on both press and release.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import pe.allerix.iptv.MainActivity;

public final class ControlTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    /**
     * Set at construction and never changed; values outside 0 to 3 act like 0.
     */
    public final int action;
    public ControlTouchListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.action) {
            case 0:
                String[] strArr = MainActivity.stringTable;
                activity.getClass();
                // Null events are ignored.
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.showControls();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            case 1:
                String[] strArr2 = MainActivity.stringTable;
                activity.getClass();
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.resetControlsTimeout();
                }
                return false;
            case 2:
                String[] strArr3 = MainActivity.stringTable;
                activity.getClass();
                // Also fires on ACTION_UP, so the timeout restarts when the finger lifts, not only
                // on press.
                if (motionEvent != null && (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    activity.resetControlsTimeout();
                }
                return false;
            case 3:
                String[] strArr4 = MainActivity.stringTable;
                activity.getClass();
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.showControls();
                }
                return false;
            default:
                activity.getClass();
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.showControls();
                }
                return false;
        }
    }
}
