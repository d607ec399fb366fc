// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.r3_2), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

public class r3_2 {
    public static Object a(r3_2 receiver, ze value) {
        return null;
    }

    public static void a(r3_2 receiver, b70 value) {
    }

    public static void a(r3_2 receiver, qe0 value) {
    }

    public static void a(r3_2 receiver, Object call, Object consumer) {
    }

    public static void a(r3_2 receiver, b70 value, String text) {
    }
}
