// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.yf0), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import org.json.JSONObject;

public class yf0 {
    public static void b(InMobiUnifiedIdInterface listener, JSONObject ids, Error error) {
    }
}
