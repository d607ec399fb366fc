// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.l6), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAudio;

public class l6 {
    public static void a(l6 target, InMobiAudio audio) {
    }

    public static void b(l6 target, AdMetaInfo info) {
    }

    public static void a(l6 target, AdMetaInfo info) {
    }
}
