// Stand-in for Media3's HttpDataSource.HttpDataSourceException
// (androidx.media3.datasource.HttpDataSource.HttpDataSourceException), imported here as R.v_2.
package R;

import app.stream.TransferException;

public class v_2 extends TransferException {
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_CLOSE = 3;

    /** The spec being transferred when the error happened. */
    public final l_2 dataSpec;
    /** TYPE_OPEN, TYPE_READ or TYPE_CLOSE. */
    public final int c;

    public v_2(String message, Throwable cause, l_2 dataSpec, int type) {
        super(message, cause);
        this.dataSpec = dataSpec;
        this.c = type;
    }
}
