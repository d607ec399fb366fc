package channel;

/** Reports that a channel could not be opened to the activity (TaskRunnable kind 18). */
public final class ChannelErrorHandler {
    public final Object activity;

    public ChannelErrorHandler(Object activity) {
        this.activity = activity;
    }
}
