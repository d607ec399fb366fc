// Stand-in for InMobi's InMobiBanner (com.inmobi.ads.InMobiBanner) as the first-commit copies of
// InMobi code call its shrunk static helpers (app.tasks2.DispatchRunnable, app.tasks2.ResultTask).
// There is no ad network here: nothing is loaded or shown, the helpers do nothing and give null.
package com.inmobi.ads;

import com.inmobi.ads.controllers.PublisherCallbacks;

public class InMobiBanner {
    public static void a(InMobiBanner banner, Object action) {
    }

    public static Object a(InMobiBanner banner, PublisherCallbacks callbacks, boolean flag) {
        return null;
    }
}
