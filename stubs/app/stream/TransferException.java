// Stand-in for Media3's DataSourceException (androidx.media3.datasource.DataSourceException),
// imported here as app.stream.TransferException. The HTTP exceptions (R.v_2, R.x_2 and the
// PlayerHttpException names) extend it.
package app.stream;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
