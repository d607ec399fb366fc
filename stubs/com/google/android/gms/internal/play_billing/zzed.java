// Stand-in for Play Billing's internal billing-config response message
// (com.google.android.gms.internal.play_billing.zzed): u parses it, v() is field 1, the country code.
package com.google.android.gms.internal.play_billing;

public final class zzed {
    private final Wire message;

    private zzed(Wire message) {
        this.message = message;
    }

    public static zzed u(byte[] data) {
        return new zzed(new Wire(data));
    }

    public String v() {
        return message.string(1);
    }
}
