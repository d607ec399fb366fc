// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.jx), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

public class jx {
    public static Object a(jx target) {
        return null;
    }

    public static Object b(jx target) {
        return null;
    }

    public static Object c(jx target) {
        return null;
    }

    public static Object d(jx target) {
        return null;
    }

    public static Object e(jx target) {
        return null;
    }

    public static Object f(jx target) {
        return null;
    }

    public static Object g(jx target) {
        return null;
    }

    public static Object h(jx target) {
        return null;
    }
}
