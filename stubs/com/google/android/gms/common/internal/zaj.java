// Stand-in for a Google Play services client callback interface (com.google.android.gms.common.internal.zaj):
// connection established (v), suspended (r) and failed (F).
package com.google.android.gms.common.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface zaj {
    void v(Bundle connectionHint);

    void r(int cause);

    void F(ConnectionResult result);
}
