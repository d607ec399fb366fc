/*
 * Restyles a TextView when it gains or loses focus, and on gain records it in the activity's focus
 * state. The previously focused view has its style cleared first. On the live group and channel
 * screens the view also becomes the live focus in column 1.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class FocusHighlighter implements android.view.View.OnFocusChangeListener {

    public final MainActivity activity;

    /**
     * When true, the unfocused text takes the accent color instead of light gray.
     */
    public final boolean focused;

    public FocusHighlighter(MainActivity activity, boolean focused) {
        this.activity = activity;
        this.focused = focused;
    }

    @Override
    public void onFocusChange(android.view.View view, boolean hasFocus) {
        String[] strArr = MainActivity.stringTable;
        MainActivity act = activity;
        TextView textView = (TextView) view;
        if (hasFocus) {
            android.view.View view2 = act.focusedView;
            if (view2 != view) {
                act.clearFocusStyle(view2);
            }
            act.focusedView = view;
            act.focusedLabel = (textView.getText() == null) ? "" : textView.getText().toString();
            if ("live_groups".equals(act.currentScreen) || "live_channels".equals(act.currentScreen)) {
                act.liveFocusView = textView;
                act.liveFocusColumn = 1;
            }
        }
        int accentColor = act.accentColor();
        // A focused view gets a light fill with a 4 dp accent stroke and dark text, while an
        // unfocused view gets color 0 as its fill.
        GradientDrawable drawable = act.roundedBackground(hasFocus ? Color.rgb(242, 246, 252) : 0, 7);
        if (hasFocus) {
            drawable.setStroke(act.dp(4), accentColor);
        }
        textView.setTextColor(hasFocus ? Color.rgb(8, 12, 18) : (focused ? accentColor : Color.rgb(225, 225, 230)));
        textView.setBackground(drawable);
        // Selected and activated states are cleared and any animation is stopped, then the view is
        // redrawn with the new background.
        textView.setSelected(false);
        textView.setActivated(false);
        textView.clearAnimation();
        textView.invalidate();
    }
}
