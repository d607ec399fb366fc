// Stand-in for the UMP consent SDK's FormError (com.google.android.ump.FormError), imported here as
// app.consent.ConsentResult: the error a consent or privacy-options form reports when it is
// dismissed (null when there was none). The app only tests it against null.
package app.consent;

public final class ConsentResult {
    private final int errorCode;
    private final String message;

    public ConsentResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
