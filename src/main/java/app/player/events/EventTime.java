/*
 * Holds an immutable snapshot of the position values that travel with a player event to listener
 * callbacks. The fields come in two matching sets of timeline, window index, period id and
 * position, the second prefixed "current", plus a wall-clock time and a buffered duration.
 * Equality and hashing are defined over all ten fields, so two snapshots with the same values are
 * interchangeable as map keys.
 */
package app.player.events;

import L.X_2;

import java.util.Objects;

import k0.C_2;

/** Playback state attached to a player event. */
public final class EventTime {
    public final long realtimeMs;

    public final X_2 timeline;

    public final int windowIndex;

    public final C_2 mediaPeriodId;

    public final long eventPlaybackPositionMs;

    public final X_2 currentTimeline;

    public final int currentWindowIndex;

    public final C_2 currentMediaPeriodId;

    public final long currentPlaybackPositionMs;

    public final long totalBufferedDurationMs;

    public EventTime(
            long realtimeMs,
            X_2 timeline,
            int windowIndex,
            C_2 mediaPeriodId,
            long eventPlaybackPositionMs,
            X_2 currentTimeline,
            int currentWindowIndex,
            C_2 currentMediaPeriodId,
            long currentPlaybackPositionMs,
            long totalBufferedDurationMs) {
        this.realtimeMs = realtimeMs;
        this.timeline = timeline;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
        this.eventPlaybackPositionMs = eventPlaybackPositionMs;
        this.currentTimeline = currentTimeline;
        this.currentWindowIndex = currentWindowIndex;
        this.currentMediaPeriodId = currentMediaPeriodId;
        this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        this.totalBufferedDurationMs = totalBufferedDurationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so instances of any other type never compare equal.
        if (o == null || EventTime.class != o.getClass()) {
            return false;
        }
        EventTime eventTime = (EventTime) o;
        // Primitives are compared directly; the reference fields go through Objects.equals, so two
        // nulls count as equal.
        return realtimeMs == eventTime.realtimeMs
                && windowIndex == eventTime.windowIndex
                && eventPlaybackPositionMs == eventTime.eventPlaybackPositionMs
                && currentWindowIndex == eventTime.currentWindowIndex
                && currentPlaybackPositionMs == eventTime.currentPlaybackPositionMs
                && totalBufferedDurationMs == eventTime.totalBufferedDurationMs
                && Objects.equals(timeline, eventTime.timeline)
                && Objects.equals(mediaPeriodId, eventTime.mediaPeriodId)
                && Objects.equals(currentTimeline, eventTime.currentTimeline)
                && Objects.equals(currentMediaPeriodId, eventTime.currentMediaPeriodId);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, keeping equal snapshots in the same
        // bucket.
        return Objects.hash(
                realtimeMs,
                timeline,
                windowIndex,
                mediaPeriodId,
                eventPlaybackPositionMs,
                currentTimeline,
                currentWindowIndex,
                currentMediaPeriodId,
                currentPlaybackPositionMs,
                totalBufferedDurationMs);
    }
}
