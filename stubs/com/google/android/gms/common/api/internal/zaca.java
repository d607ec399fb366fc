// Stand-in for a Google Play services internal connection (com.google.android.gms.common.api.internal.zaca):
// b() tells whether it is connected.
package com.google.android.gms.common.api.internal;

public interface zaca {
    boolean b();
}
