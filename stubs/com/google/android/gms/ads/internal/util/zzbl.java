// Stand-in for a Google Mobile Ads internal request owner (com.google.android.gms.ads.internal.util.zzbl),
// only checked for null by the app.
package com.google.android.gms.ads.internal.util;

public final class zzbl {
}
