// Stand-in for a Google Play services internal callback interface (com.google.android.gms.common.api.internal.zabz);
// m() gives its kind (CallbackAdapter.kt returns 2).
package com.google.android.gms.common.api.internal;

public interface zabz {
    int m();
}
