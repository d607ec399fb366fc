package app.player;

/**
 * What a VOD renewal needs to ask the activity for a fresh stream URL: the activity, the play
 * request it was made for (a stale request is refused) and the channel being played.
 */
public final class RenewalContext {
    public final Object activity;
    public final int request;
    public final Object channel;

    public RenewalContext(Object activity, int request, Object channel) {
        this.activity = activity;
        this.request = request;
        this.channel = channel;
    }
}
