// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.jt), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class jt {
    public static boolean a(View view, MotionEvent event) {
        return false;
    }

    public static boolean a(jt target, View view, int keyCode, KeyEvent event) {
        return false;
    }
}
