// Stand-in for a Google Mobile Ads internal utility (com.google.android.gms.ads.internal.util.zzf),
// read from zzs.l and not used further.
package com.google.android.gms.ads.internal.util;

public final class zzf {
}
