/*
 * Restyles views as they gain or lose focus, with a mode fixed at construction choosing one of
 * five looks. In every mode, gaining focus clears the style of the activity's previously focused
 * view through clearFocusStyle and records the new view in focusedView, so only one view carries
 * the focus style at a time. Modes 0 to 2 give focused views a light rounded background with an
 * accent stroke; mode 3 keeps a dark background. Unfocused views in modes 0 to 3 get a near-black
 * background without stroke. The default mode is a red delete style.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class FocusHighlighter2 implements View.OnFocusChangeListener {

    /**
     * Modes 1 and 2 cast the view to TextView and throw for other views; 0, 3 and any other value
     * accept any View.
     */
    public final int mode;

    public final MainActivity activity;

    public FocusHighlighter2(MainActivity activity, int mode) {

        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        switch (mode) {

            case 0:

                if (hasFocus) {

                    // A view regaining focus is never passed to clearFocusStyle.
                    if (activity.focusedView != v) {

                        activity.clearFocusStyle(activity.focusedView);

                    }

                    activity.focusedView = v;

                }

                int gold = activity.accentColor();

                // The second argument of roundedBackground differs by mode: 8 here and in the
                // default mode, 5 in mode 1, 9 in mode 2 and 10 in mode 3.
                GradientDrawable bg = activity.roundedBackground(hasFocus ? Color.rgb(242, 246, 252) : Color.rgb(10, 10, 13), 8);

                if (hasFocus) {

                    bg.setStroke(activity.dp(4), gold);

                }

                v.setBackground(bg);

                if (v instanceof TextView) ((TextView) v).setTextColor(hasFocus ? Color.rgb(8, 12, 18) : Color.rgb(235, 235, 240));

                // Scale is reset to 1 and translationZ to 0 on both gain and loss, so focus shows
                // only through color and stroke, not size or elevation.
                v.setScaleX(1.0f);

                v.setScaleY(1.0f);

                v.setTranslationZ(0f);

                v.invalidate();

                ViewParent p = v.getParent();

                // The parent is invalidated on the next animation frame as well, so the
                // surrounding layout redraws with the new background.
                if (p instanceof View) ((View) p).postInvalidateOnAnimation();

                break;

            case 1:

                TextView tv = (TextView) v;

                if (hasFocus && activity.focusedView != v) {

                    activity.clearFocusStyle(activity.focusedView);

                }

                if (hasFocus) activity.focusedView = v;

                GradientDrawable bg2 = activity.roundedBackground(hasFocus ? Color.rgb(235, 235, 240) : Color.rgb(10, 10, 12), 5);

                if (hasFocus) bg2.setStroke(activity.dp(3), activity.accentColor());

                tv.setBackground(bg2);

                tv.setTextColor(hasFocus ? Color.rgb(20, 20, 22) : Color.rgb(235, 235, 238));

                // Selected and activated are forced false so only focus decides the look, and
                // jumpDrawablesToCurrentState ends any state transition at once.
                tv.setSelected(false);

                tv.setActivated(false);

                // Mode 1 also clears a running animation on the view; mode 2 does not.
                tv.clearAnimation();

                tv.jumpDrawablesToCurrentState();

                tv.invalidate();

                break;

            case 2:

                TextView tv2 = (TextView) v;

                if (hasFocus && activity.focusedView != v) {

                    activity.clearFocusStyle(activity.focusedView);

                }

                if (hasFocus) activity.focusedView = v;

                GradientDrawable bg3 = activity.roundedBackground(hasFocus ? Color.rgb(235, 235, 240) : Color.rgb(10, 10, 12), 9);

                if (hasFocus) bg3.setStroke(activity.dp(3), activity.accentColor());

                tv2.setBackground(bg3);

                tv2.setTextColor(hasFocus ? Color.rgb(20, 20, 22) : Color.rgb(235, 235, 238));

                tv2.setSelected(false);

                tv2.setActivated(false);

                tv2.jumpDrawablesToCurrentState();

                tv2.invalidate();

                break;

            case 3:

                if (hasFocus && activity.focusedView != v) {

                    activity.clearFocusStyle(activity.focusedView);

                }

                if (hasFocus) activity.focusedView = v;

                // Mode 3 stays dark even when focused, so only the accent stroke marks focus, and
                // the text color is left unchanged.
                GradientDrawable openBtnBg = activity.roundedBackground(hasFocus ? Color.rgb(21, 18, 10) : Color.rgb(10, 10, 12), 10);

                if (hasFocus) openBtnBg.setStroke(activity.dp(3), activity.accentColor());

                v.setBackground(openBtnBg);

                v.jumpDrawablesToCurrentState();

                v.invalidate();

                break;

            default:

                if (hasFocus) {

                    if (activity.focusedView != v) {

                        activity.clearFocusStyle(activity.focusedView);

                    }

                    activity.focusedView = v;

                }

                // Delete buttons stay red in both states, bright red with a pale-red stroke when
                // focused and dark red otherwise, always with white text.
                GradientDrawable del_bg = activity.roundedBackground(hasFocus ? Color.rgb(205, 48, 48) : Color.rgb(80, 27, 27), 8);

                if (hasFocus) {

                    del_bg.setStroke(activity.dp(4), Color.rgb(255, 205, 205));

                }

                v.setBackground(del_bg);

                if (v instanceof TextView) ((TextView) v).setTextColor(Color.WHITE);

                v.setScaleX(1.0f);

                v.setScaleY(1.0f);

                v.setTranslationZ(0f);

                v.invalidate();

                ViewParent del_parent = v.getParent();

                if (del_parent instanceof View) ((View) del_parent).postInvalidateOnAnimation();

                break;
        }
    }
}
