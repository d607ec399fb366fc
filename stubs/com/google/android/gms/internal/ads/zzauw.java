// Stand-in for a Google Mobile Ads internal owner class (com.google.android.gms.internal.ads.zzauw),
// only passed to a CallbackAdapter.kt constructor.
package com.google.android.gms.internal.ads;

public class zzauw {
}
