// Stand-in for the extractor input inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.zzagf): J peeks length bytes into target at offset without
// consuming them; false when the input ended first and allowEndOfInput is set.
package com.google.android.gms.internal.ads;

public interface zzagf {
    boolean J(byte[] target, int offset, int length, boolean allowEndOfInput);
}
