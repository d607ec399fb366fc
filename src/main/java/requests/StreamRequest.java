package requests;

/**
 * One request to play a stream URL. TaggedRunnable (kind 21) acts on a late transport callback
 * only while the player still plays this request's url.
 */
public final class StreamRequest {
    public final String url;

    public StreamRequest(String url) {
        this.url = url;
    }
}
