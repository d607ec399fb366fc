// Stand-in for a Google Mobile Ads internal executor (com.google.android.gms.internal.ads.q_2).
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public interface q_2 extends Executor {
}
