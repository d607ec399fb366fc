// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.l30), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.view.View;

public class l30 {
    public static void a(Object consumer, View view) {
    }

    public static void b(Object consumer, View view) {
    }

    public static void c(Object consumer, View view) {
    }

    public static void d(Object consumer, View view) {
    }

    public static void e(Object consumer, View view) {
    }

    public static void f(Object consumer, View view) {
    }

    public static void g(Object consumer, View view) {
    }

    public static void h(Object consumer, View view) {
    }
}
