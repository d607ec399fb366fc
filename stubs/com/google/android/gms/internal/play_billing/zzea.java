// Stand-in for Play Billing's internal billing-choice-info response message
// (com.google.android.gms.internal.play_billing.zzea): u parses it, v() is field 1 (text), w() field 2 (number).
package com.google.android.gms.internal.play_billing;

public final class zzea {
    private final Wire message;

    private zzea(Wire message) {
        this.message = message;
    }

    public static zzea u(byte[] data) {
        return new zzea(new Wire(data));
    }

    public String v() {
        return message.string(1);
    }

    public int w() {
        return (int) message.number(2);
    }
}
