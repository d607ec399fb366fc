// Stand-in for UMP's internal form-error builder (com.google.android.gms.internal.consent_sdk.zzg):
// an error code and message; a() gives the FormError value handed to form listeners.
package com.google.android.gms.internal.consent_sdk;

public final class zzg {
    /** FormError codes. */
    public static final int INTERNAL_ERROR = 1;
    public static final int INTERNET_ERROR = 2;
    public static final int INVALID_OPERATION = 3;
    public static final int TIME_OUT = 4;

    public final int b;
    public final String c;

    public zzg(int code, String message) {
        this.b = code;
        this.c = message;
    }

    public zzg a() {
        return this;
    }

    public int getErrorCode() {
        return b;
    }

    public String getMessage() {
        return c;
    }

    @Override
    public String toString() {
        return "FormError{" + b + ": " + c + "}";
    }
}
