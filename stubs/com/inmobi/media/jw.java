// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.jw), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import android.media.MediaPlayer;

public class jw {
    public static void a(jw target, MediaPlayer player, int width, int height) {
    }
}
