// Stand-in for the request error of Google Mobile Ads' internal HTTP stack
// (com.google.android.gms.internal.ads.zzauj).
package com.google.android.gms.internal.ads;

public class zzauj extends Exception {
    public zzauj() {
    }

    public zzauj(String message) {
        super(message);
    }

    public zzauj(Throwable cause) {
        super(cause);
    }
}
