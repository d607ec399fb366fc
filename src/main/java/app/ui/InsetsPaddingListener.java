/*
 * Sets a view's padding to its base padding plus the window insets each time insets are applied.
 * The insets are read by a different method depending on the API level.
 */
package app.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads a view by its base padding plus the system bar, gesture and display cutout insets.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    /**
     * The base padding, kept so each insets pass starts from it and padding does not build up
     * across repeated calls.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsPaddingListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets i) {
        int insetLeft = i.getSystemWindowInsetLeft();
        int insetTop = i.getSystemWindowInsetTop();
        int insetRight = i.getSystemWindowInsetRight();
        int insetBottom = i.getSystemWindowInsetBottom();
        // On API 30 and above, bar and cutout insets are read ignoring visibility, so padding
        // stays when the bars are hidden. Left, right and bottom also take the larger of those and
        // the gesture insets, while top does not. Example: base left 16, bar left 0, gesture left
        // 30 gives a left padding of 46.
        if (Build.VERSION.SDK_INT >= 30) {
            int types = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
            Insets barInsets = i.getInsetsIgnoringVisibility(types);
            Insets gestureInsets = i.getInsets(WindowInsets.Type.systemGestures());
            insetLeft = Math.max(barInsets.left, gestureInsets.left);
            insetTop = barInsets.top;
            insetRight = Math.max(barInsets.right, gestureInsets.right);
            insetBottom = Math.max(barInsets.bottom, gestureInsets.bottom);
        } else {
            // On API 28 and 29 each side takes the larger of the system window inset and the
            // cutout's safe inset. Below 28 only the system window insets are used.
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout cutout = i.getDisplayCutout();
                if (cutout != null) {
                    insetLeft = Math.max(insetLeft, cutout.getSafeInsetLeft());
                    insetTop =
                            Math.max(insetTop, cutout.getSafeInsetTop());
                    insetRight = Math.max(insetRight, cutout.getSafeInsetRight());
                    insetBottom = Math.max(insetBottom, cutout.getSafeInsetBottom());
                }
            }
        }
        v.setPadding(left + insetLeft, top + insetTop,
                right + insetRight, bottom + insetBottom);
        // The insets are returned as received, not consumed.
        return i;
    }
}
