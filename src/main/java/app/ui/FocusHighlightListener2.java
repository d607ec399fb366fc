/*
 * Restyles a row when it gains or loses focus. On gain it first runs the callback, then gives the
 * container a white rounded background with a 2 dp white stroke and turns the label black. On loss
 * it restores a near-black background with a 1 dp dark-grey stroke and light-grey text.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class FocusHighlightListener2 implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final MediaUiTask callback;
    public final LinearLayout container;
    public final TextView label;

    public FocusHighlightListener2(MainActivity activity, MediaUiTask callback, LinearLayout container, TextView label) {
        this.activity = activity;
        this.callback = callback;
        this.container = container;
        this.label = label;
    }

    public final void onFocusChange(View view, boolean z) {
        String[] sharedStrings = MainActivity.stringTable;
        MainActivity activity = this.activity;
        activity.getClass();
        LinearLayout linearLayout = this.container;
        TextView textView = this.label;
        if (z) {
            this.callback.run();
            GradientDrawable focusedBackground = activity.roundedBackground(-1, 7);
            focusedBackground.setStroke(activity.dp(2), -1);
            linearLayout.setBackground(focusedBackground);
            // -16777216 is 0xFF000000, opaque black. The -1 colours above are 0xFFFFFFFF, opaque
            // white. The callback runs only on focus gain, before the highlight is applied.
            textView.setTextColor(-16777216);
            return;
        }
        GradientDrawable idleBackground = activity.roundedBackground(Color.rgb(10, 10, 12), 7);
        idleBackground.setStroke(activity.dp(1), Color.rgb(35, 35, 40));
        linearLayout.setBackground(idleBackground);
        textView.setTextColor(Color.rgb(232, 232, 235));
    }
}
