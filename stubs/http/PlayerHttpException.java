// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException
// (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException), imported here as
// http.PlayerHttpException. See R.x_2.
package http;

import java.util.List;
import java.util.Map;

import R.l_2;

public abstract class PlayerHttpException extends errors.PlayerHttpException {
    protected PlayerHttpException(int responseCode, String responseMessage, Map<String, List<String>> headerFields, l_2 dataSpec, byte[] responseBody) {
        super(responseCode, responseMessage, headerFields, dataSpec, responseBody);
    }
}
