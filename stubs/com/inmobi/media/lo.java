// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.lo), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.content.Context;

public class lo {
    public static void c(lo target) {
    }

    public static void b(lo target) {
    }

    public static void a(lo target) {
    }

    public static void e(lo target) {
    }

    public static void a(lo target, no other, Context context) {
    }

    public static void a(lo target, b70 payload, int index, Context context, int count) {
    }
}
