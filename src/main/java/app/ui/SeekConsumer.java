/*
 * Receives a long from an asynchronous check: it clears UpdateChecker's checking flag, stores the
 * value as minRetryVersion, and offers the update only if canShowUi() allows it.
 */
package app.ui;

import java.util.function.LongConsumer;

public final class SeekConsumer implements LongConsumer {

    private final UpdateChecker target;
    private final boolean startPlaying;

    public SeekConsumer(UpdateChecker target, boolean startPlaying) {
        this.target = target;
        this.startPlaying = startPlaying;
    }

    @Override
    public final void accept(long longValue) {
        UpdateChecker a = target;
        a.checking = false;
        a.minRetryVersion = longValue;
        if (a.canShowUi()) {
            a.offerUpdate(startPlaying);
        }
    }
}
