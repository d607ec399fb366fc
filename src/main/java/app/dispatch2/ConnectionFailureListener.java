/*
 * Forwards the ConnectionResult of every failed GoogleApiClient connection to the static xq.a,
 * with no state and no other handling.
 */
package app.dispatch2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.media.xq;

public final class ConnectionFailureListener implements GoogleApiClient.OnConnectionFailedListener {

    @Override public final void onConnectionFailed(ConnectionResult connectionResult) {
        xq.a(connectionResult);
    }
}
