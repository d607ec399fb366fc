// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.no), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;

public class no {
    public static void a(no target) {
    }

    public static void c(no target) {
    }

    public static void b(no target) {
    }

    public static void a(no target, AdMetaInfo info) {
    }

    public static void b(no target, AdMetaInfo info) {
    }
}
