/*
 * Declares the player callbacks that the adapter classes in this package deliver, one method per
 * event. Every method has an empty default body, so an implementation overrides only the events it
 * needs and ignores the rest. The adapters cast the object they receive to this type, so listeners
 * must implement it.
 */
package app.player.events;

import L.L_2;
import L.i0_2;

import U.G_2;

import java.io.IOException;

import k0.u_2;

public interface PlayerEventListener {

    default void onLoadStarted(EventTime eventTime, U.f loadEventInfo) {}

    default void onLoadCompleted(EventTime eventTime, U.f loadEventInfo) {}

    default void onDecoderInitialized(L.q_2 format, U.g_2 decoderInfo) {}

    default void onVideoInputFormatChanged(EventTime eventTime, L.q_2 format) {}

    default void onAudioInputFormatChanged(EventTime eventTime, h0.g_2 response) {}

    /**
     * Receives the flags paired with event times that DispatchAdapter.i builds.
     */
    default void onPlaybackStateUpdated(G_2 player, D0.b_2 events) {}

    default void onRenderedFirstFrame() {}

    default void onPositionDiscontinuity(int reason) {}

    default void onVideoSizeChanged(i0_2 videoSize) {}

    /**
     * SampleWriter calls this for kind 0 and onSkippedFrames for its other kinds, with the same
     * argument order.
     */
    default void onDroppedFrames(int count, long elapsedMs, EventTime eventTime) {}

    default void onSeekStarted(EventTime eventTime) {}

    default void onSeekProcessed(EventTime eventTime) {}
    default void onPlayerError(L_2 mediaError) {}
    default void onLoadError(loading.RequestSpec dataSpec, media.LoadResponse response, IOException error) {}
    default void onSkippedFrames(int count, long elapsedMs, EventTime eventTime) {}
    default void onDrmSessionIdCreated(String id) {}

}
