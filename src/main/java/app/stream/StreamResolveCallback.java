package app.stream;

/** Receives a resolved stream URL for the activity (host) that asked for it (MainTaskRunnable default kind). */
public final class StreamResolveCallback {
    public final Object host;

    public StreamResolveCallback(Object host) {
        this.host = host;
    }
}
