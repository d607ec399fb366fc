/*
 * Repaints a list row when it gains or loses focus. Each change builds a new rounded background
 * with a one-dp stroke from the activity's helpers and sets it on the view. The title and subtitle
 * colors are swapped along with it, so the text contrasts with whichever fill is showing.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
/**
 * Chosen by the caller and switched on in onFocusChange; every value takes one of the two branches
 * below.
 */
public final int kind;
public final MainActivity activity;
public final TextView titleView, subtitleView;
/**
 * The two text views are held for the listener's whole life, so each row needs its own instance.
 */
public FocusHighlightListener(MainActivity activity, TextView titleView, TextView subtitleView, int mode) { kind=mode; this.activity=activity; this.titleView = titleView; this.subtitleView = subtitleView; }
@Override public void onFocusChange(View view, boolean focused) {
switch (kind) {
case 0: {
TextView title = this.titleView; TextView subtitle = this.subtitleView; MainActivity activity = this.activity;
GradientDrawable background = activity.roundedBackground(focused ? Color.rgb(232, 232, 238) : Color.rgb(10, 10, 12), 8);
// When focused, the stroke matches the light fill and the border vanishes; unfocused rows get a
// slightly lighter gray outline against the near-black fill.
background.setStroke(activity.dp(1), focused ? Color.rgb(232, 232, 238) : Color.rgb(32, 32, 37));
view.setBackground(background);
// Dark text on the light focused fill and white text on the dark fill keep the title readable in
// both states.
title.setTextColor(focused ? Color.rgb(20, 20, 23) : Color.WHITE);
subtitle.setTextColor(focused ? Color.rgb(75, 75, 82) : Color.rgb(135, 135, 143));
break;
} default: {
TextView title = this.titleView; TextView subtitle = this.subtitleView; MainActivity activity = this.activity;
GradientDrawable background = activity.roundedBackground(focused ? Color.rgb(232, 232, 238) : Color.rgb(10, 10, 12), 8);
background.setStroke(activity.dp(1), focused ? Color.rgb(232, 232, 238) : Color.rgb(32, 32, 37));
view.setBackground(background);
title.setTextColor(focused ? Color.rgb(20, 20, 23) : Color.WHITE);
subtitle.setTextColor(focused ? Color.rgb(75, 75, 82) : Color.rgb(135, 135, 143));
break;
}
}
}
}
