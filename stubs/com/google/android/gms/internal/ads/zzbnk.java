// Stand-in for Google Mobile Ads' native-ad view delegate (com.google.android.gms.internal.ads.zzbnk):
// Q2 sets the image scale type of the ad's media.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public interface zzbnk {
    void Q2(ObjectWrapper scaleType) throws RemoteException;
}
