// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException
// (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException), imported here as
// R.x_2. The same exception is imported as app.stream.PlayerHttpException,
// datasource.PlayerHttpException, errors.PlayerHttpException, http.PlayerHttpException and
// app.datasource.PlayerHttpException; they extend this class in that order and the thrown object
// is always an app.datasource.PlayerHttpException, so instanceof checks under any name match.
package R;

import java.util.List;
import java.util.Map;

public abstract class x_2 extends v_2 {
    /** The HTTP status code of the response. */
    public final int d;
    public final String responseMessage;
    public final Map<String, List<String>> headerFields;
    public final byte[] responseBody;

    protected x_2(int responseCode, String responseMessage, Map<String, List<String>> headerFields, l_2 dataSpec, byte[] responseBody) {
        super("Response code: " + responseCode, null, dataSpec, TYPE_OPEN);
        this.d = responseCode;
        this.responseMessage = responseMessage;
        this.headerFields = headerFields;
        this.responseBody = responseBody;
    }
}
