// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.pe_2), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.view.MotionEvent;
import android.view.View;

public class pe_2 {
    public static boolean d(pe_2 target, View view, MotionEvent event) {
        return false;
    }

    public static boolean a(pe_2 target, View view, MotionEvent event) {
        return false;
    }

    public static boolean c(pe_2 target, View view, MotionEvent event) {
        return false;
    }

    public static boolean b(pe_2 target, View view, MotionEvent event) {
        return false;
    }
}
