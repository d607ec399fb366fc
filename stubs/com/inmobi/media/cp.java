// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.cp), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

public class cp {
    public static void a(cp target, String key, String name, String value) {
    }

    public static void a(cp target, int value) {
    }

    public static void a(b70 source, cp target, String value) {
    }
}
