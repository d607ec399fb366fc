// Stand-in for InMobi's full-screen ad activity (com.inmobi.ads.rendering.InMobiAdActivity), which
// app.compat.WindowHelper lets show over the lock screen. Nothing starts it here: no ad is shown.
package com.inmobi.ads.rendering;

import android.app.Activity;

public class InMobiAdActivity extends Activity {
}
