// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.i70), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

public class i70 {
    public static void b(vm0 source, c80 event, j70 listener, b70 callback) {
    }

    public static void a(vm0 source, c80 event, j70 listener, b70 callback) {
    }

    public static void a(j70 listener, c80 event, boolean value) {
    }
}
