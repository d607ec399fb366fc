// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.nm0), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.content.Context;
import com.inmobi.media.core.config.models.AdConfig;

public class nm0 {
    public static void a(AdConfig.WebAssetCacheConfig config, nm0 target, Context context) {
    }
}
