// Stand-in for a Google Mobile Ads internal result flag (com.google.android.gms.internal.ads.zzchh):
// b is 1 after success, -1 after failure, 0 while pending.
package com.google.android.gms.internal.ads;

import java.util.concurrent.atomic.AtomicInteger;

public class zzchh {
    public final AtomicInteger b = new AtomicInteger();
}
