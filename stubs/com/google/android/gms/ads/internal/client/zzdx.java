// Stand-in for Google Mobile Ads' internal response-info interface
// (com.google.android.gms.ads.internal.client.zzdx), read through ResponseInfo.a.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface zzdx {
    String b() throws RemoteException;
}
