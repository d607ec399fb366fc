// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.ie), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.content.Context;
import android.view.WindowInsets;
import java.util.LinkedHashMap;

public class ie {
    public static void b(WindowInsets insets, Context context) {
    }

    public static void a(Integer value, Context context) {
    }

    public static void a(LinkedHashMap map, Context context) {
    }
}
