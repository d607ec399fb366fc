// Stand-in for Google Mobile Ads' internal futures utility (com.google.android.gms.internal.ads.zzheh).
// b(t) stands for a future already failed with t; the future type is declared outside these
// stand-ins, so the failure is thrown (unchecked) instead of returned.
package com.google.android.gms.internal.ads;

public final class zzheh {
    private zzheh() {
    }

    public static <T> T b(Throwable failure) {
        if (failure instanceof RuntimeException) throw (RuntimeException) failure;
        if (failure instanceof Error) throw (Error) failure;
        throw new IllegalStateException(failure);
    }
}
