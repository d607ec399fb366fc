// Stand-in for the immutable byte string of UMP's bundled protocol-buffer runtime
// (com.google.android.gms.internal.consent_sdk.zzpm): j() is the size, e(i) the byte at i.
package com.google.android.gms.internal.consent_sdk;

public final class zzpm {
    private final byte[] bytes;

    public zzpm(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int j() {
        return bytes.length;
    }

    public byte e(int index) {
        return bytes[index];
    }
}
