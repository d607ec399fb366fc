// Stand-in for Play Billing's internal backend-call callback (com.google.android.gms.internal.play_billing.zzab):
// L2 receives the response bundle of a delegate-to-backend call.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;

public abstract class zzab {
    public zzab() {
    }

    public abstract void L2(Bundle bundle);
}
