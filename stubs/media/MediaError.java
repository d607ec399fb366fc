// Stand-in for Media3's PlaybackException (androidx.media3.common.PlaybackException), imported here as
// media.MediaError. player.MediaError, app.media.MediaError, L.L_2 and player.RendererError extend it in that
// order; the player reports an L.L_2, so the error matches every listener's parameter type. The cause is the
// IOException that failed the load (an HTTP status comes as the data source's PlayerHttpException).
package media;

public class MediaError extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT = 2002;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;
    public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;
    public static final int ERROR_CODE_IO_NO_PERMISSION = 2006;
    public static final int ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED = 2007;
    public static final int ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE = 2008;
    public static final int ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED = 3003;

    public final int errorCode;
    public final long timestampMs;

    public MediaError(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
        this.timestampMs = android.os.SystemClock.elapsedRealtime();
    }

    public String getErrorCodeName() {
        return "ERROR_CODE_" + errorCode;
    }
}
