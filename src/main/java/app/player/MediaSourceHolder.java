/*
 * Groups a media source with its state listener and its event relay. Each field is final and is
 * set once in the constructor.
 */
package app.player;

import source.MediaSource;

public final class MediaSourceHolder {
    public final StateUpdateListener tracker;
    public final MediaSource source;
    public final MediaSourceEventRelay listener;

    public MediaSourceHolder(MediaSource mediaSource, StateUpdateListener controller, MediaSourceEventRelay mediaSourceEventListener) {
        source = mediaSource;
        tracker = controller;
        listener = mediaSourceEventListener;
    }

}
