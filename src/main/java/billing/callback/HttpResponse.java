package billing.callback;

import java.util.Map;

import app.ui.Channel;
import pe.allerix.iptv.MainActivity;

/**
 * The app's own class under this name, in two roles the first commit gives it.
 * <p>
 * As the answer of a portal request (ResponseFactory.send, MainActivity.performRequest): the
 * requested URL, the HTTP status (-1 when no answer came), the response headers (first value of
 * each), the body text and the failure that stopped the request, if any.
 * <p>
 * As a playback callback bound to one play request: the activity, the request id and channel it
 * belongs to (VOD renewal: TaskRunnable; live reconnect: MainActivityTask2, with the stream key),
 * and for VOD renewal the deferred result it completes.
 */
public final class HttpResponse {
    public final String url;
    public final int code;
    public final Map<String, String> headers;
    public final String body;
    public final Throwable error;

    public final MainActivity activity;
    public final int requestId;
    public final Channel channel;
    public final String key;
    public final Object deferred;

    public HttpResponse(String url, int code, Map<String, String> headers, String body, Throwable error) {
        this.url = url;
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.error = error;
        this.activity = null;
        this.requestId = 0;
        this.channel = null;
        this.key = null;
        this.deferred = null;
    }

    /** VOD renewal callback of play request requestId (TaskRunnable kind 7/16). */
    public HttpResponse(MainActivity activity, int requestId, Channel channel, Object deferred) {
        this.url = null;
        this.code = 0;
        this.headers = null;
        this.body = null;
        this.error = null;
        this.activity = activity;
        this.requestId = requestId;
        this.channel = channel;
        this.key = null;
        this.deferred = deferred;
    }

    /** Live reconnect callback of play request requestId for stream key (MainActivityTask2). */
    public HttpResponse(int requestId, String key, MainActivity activity, Channel channel) {
        this.url = null;
        this.code = 0;
        this.headers = null;
        this.body = null;
        this.error = null;
        this.activity = activity;
        this.requestId = requestId;
        this.channel = channel;
        this.key = key;
        this.deferred = null;
    }

    /**
     * Live reconnect: the player state of this callback's request. Once the player of the still
     * current request and channel is ready (3), the reconnect has worked and its state ends.
     */
    public void deliver(int playerState) {
        if (activity == null || requestId != activity.playbackToken || channel != activity.currentChannel) {
            return;
        }
        if (playerState == 3) {
            activity.reconnecting = false;
            activity.reconnectAttempts = 0;
            activity.retryPending = false;
        }
    }
}
