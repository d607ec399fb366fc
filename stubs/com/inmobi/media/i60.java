// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.i60), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class i60 {
    public static boolean a(View view, MotionEvent event) {
        return false;
    }

    public static boolean a(b70 callback, i60 target, View view, int keyCode, KeyEvent event) {
        return false;
    }
}
