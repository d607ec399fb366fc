// Stand-in for Google Play services' internal API client (com.google.android.gms.common.api.internal.zabe):
// d is its current connection, null when none.
package com.google.android.gms.common.api.internal;

public class zabe {
    public zaca d;
}
