// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.nf0), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import java.util.HashMap;

public class nf0 {
    public static void c(nf0 target) {
    }

    public static void a(nf0 target) {
    }

    public static void b(nf0 target) {
    }

    public static void a(nf0 target, HashMap map) {
    }

    public static void a(nf0 target, AdMetaInfo info) {
    }

    public static void a(nf0 target, String value) {
    }

    public static void a(nf0 target, InMobiAdRequestStatus status) {
    }

    public static void a(nf0 target, k6 value) {
    }

    public static void a(nf0 target, qe0 value) {
    }

    public static void a(r3_2 receiver, nf0 target, InMobiAdRequestStatus status) {
    }

    public static void a(nf0 target, l70 value, HashMap map) {
    }
}
