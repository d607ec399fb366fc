// Stand-in for a Play Billing internal callback base class (com.google.android.gms.internal.play_billing.zzbb),
// extended by CallbackHolder without overrides.
package com.google.android.gms.internal.play_billing;

public abstract class zzbb {
    public zzbb() {
    }
}
