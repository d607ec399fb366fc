package app.ui;

import media.MediaError;

/**
 * Posted by PlayerListener.onPlayerError with the key of the stream that failed. Kind 3 runs the
 * playback-error recovery (DeferredAction kind 3).
 */
public final class SeekTask implements Runnable {
    public final int kind;
    public final PlayerListener listener;
    public final String streamKey;
    public final MediaError error;

    public SeekTask(int kind, PlayerListener listener, String streamKey, MediaError error) {
        this.kind = kind;
        this.listener = listener;
        this.streamKey = streamKey;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            default:
                new DeferredAction(3, listener, streamKey, error).run();
                return;
        }
    }
}
