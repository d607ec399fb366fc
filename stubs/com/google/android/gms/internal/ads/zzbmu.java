// Stand-in for a Google Mobile Ads internal callback interface (com.google.android.gms.internal.ads.zzbmu)
// that MediaSourceAdapter implements; the app calls nothing through it.
package com.google.android.gms.internal.ads;

public interface zzbmu {
}
