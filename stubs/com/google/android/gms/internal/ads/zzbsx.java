// Stand-in for Google Mobile Ads' mediation initialisation listener (com.google.android.gms.internal.ads.zzbsx):
// b() on success, v(message) on failure.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface zzbsx {
    void b() throws RemoteException;

    void v(String message) throws RemoteException;
}
