// Stand-in for Play Billing's internal error-reason enum (com.google.android.gms.internal.play_billing.zzjs),
// with the reasons the delegate-to-backend callback logs.
package com.google.android.gms.internal.play_billing;

public enum zzjs {
    NULL_BUNDLE_FROM_DELEGATE_TO_BACKEND_SERVICE_CALL,
    ERROR_DECODING_DELEGATE_TO_BACKEND_RESPONSE_DATA,
    NULL_LISTENER_IN_DELEGATE_TO_BACKEND_CALLBACK
}
