// Stand-in for Google Play services' internal composite connection
// (com.google.android.gms.common.api.internal.a_2): l guards the state, j is the latest connection
// result, k whether a suspension is being passed on, c the app's connection callbacks.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class a_2 {
    public final Lock l = new ReentrantLock();
    public ConnectionResult j;
    public boolean k;
    public final GoogleApiClient.ConnectionCallbacks c;
    public boolean connected;
    public int suspendedCause = -1;

    public a_2(GoogleApiClient.ConnectionCallbacks callbacks) {
        this.c = callbacks;
    }

    /** Applies the latest connection result j; called with l held. */
    public static void i(a_2 client) {
        client.connected = client.j != null && client.j.isSuccess();
        if (client.connected) client.suspendedCause = -1;
    }

    /** Records that the connection was suspended for cause; called with l held. */
    public static void h(a_2 client, int cause) {
        client.connected = false;
        client.suspendedCause = cause;
    }
}
