// Stand-in for the parsable byte array inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.zzey): data a read big-endian from a position.
package com.google.android.gms.internal.ads;

public final class zzey {
    public byte[] a;
    private int position;

    public zzey(int size) {
        this.a = new byte[size];
    }

    /** Sets the read position. */
    public void E(int newPosition) {
        if (newPosition < 0 || newPosition > a.length) {
            throw new IllegalArgumentException("position " + newPosition + " outside 0.." + a.length);
        }
        position = newPosition;
    }

    /** Reads a signed 32-bit int. */
    public int b() {
        int value = (a[position] & 0xFF) << 24 | (a[position + 1] & 0xFF) << 16
                | (a[position + 2] & 0xFF) << 8 | (a[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    /** Reads an unsigned 32-bit int. */
    public long a() {
        return b() & 0xFFFFFFFFL;
    }
}
