// Stand-in for a Play Billing internal callback interface (com.google.android.gms.internal.play_billing.zzp),
// only held by CallbackHolder.
package com.google.android.gms.internal.play_billing;

public interface zzp {
}
