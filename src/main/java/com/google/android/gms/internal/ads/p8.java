package com.google.android.gms.internal.ads;

/**
 * The device facts a release is chosen by (UpdateChecker.buildDeviceProfile): a is the SHA-256 of
 * this app's signing certificate, b the SDK level, c the rollout bucket (0..99) and d whether
 * Google Play installed the app.
 */
public final class p8 {
    public final String a;
    public final int b;
    public final int c;
    public final boolean d;

    public p8(String certificateSha256, int sdkInt, int rolloutBucket, boolean installedByPlay) {
        this.a = certificateSha256;
        this.b = sdkInt;
        this.c = rolloutBucket;
        this.d = installedByPlay;
    }
}
