// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException
// (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException), imported here as
// app.datasource.PlayerHttpException. The one concrete class of the names listed in R.x_2.
package app.datasource;

import java.util.List;
import java.util.Map;

import R.l_2;

public final class PlayerHttpException extends http.PlayerHttpException {
    /** The HTTP status code of the response (same value as responseCode). */
    public final int statusCode;

    public PlayerHttpException(int responseCode, String responseMessage, Map<String, List<String>> headerFields, l_2 dataSpec, byte[] responseBody) {
        super(responseCode, responseMessage, headerFields, dataSpec, responseBody);
        this.statusCode = responseCode;
    }
}
