// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    /** The result of a successful connection. */
    public static final ConnectionResult f = new ConnectionResult(SUCCESS);

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
