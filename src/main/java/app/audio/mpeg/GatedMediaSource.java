/*
 * Forwarding media source whose volatile sourceEnabled flag gates the periods and sample streams
 * it hands out. createPeriod wraps each inner period in a GatedMediaPeriod, and releasePeriod
 * unwraps it before handing it back to the wrapped source.
 */
package app.audio.mpeg;

import app.player.ProgressListenerTask;

import app.common.TimerHandle;

import app.source.FileAgeKeyExtractor;
import app.source.ForwardingMediaSource;
import app.source.MediaPeriod;
import app.source.Patterns;

import app.upstream.StallTimer;

    public final class GatedMediaSource extends ForwardingMediaSource {
        public volatile boolean sourceEnabled;
        public long lastLoadTimeMs;
        public TimerHandle transferListener;

        public GatedMediaSource(FileAgeKeyExtractor mediaSource) {
            super(mediaSource);
        }

        @Override
        public final void prepareSourceInternal(TimerHandle listener) {
            // Keeps the listener. While the gate is set, refreshSourceInfo receives a
            // ProgressListenerTask built from this source and the listener instead of the listener
            // itself.
            this.transferListener = listener;
            this.refreshSourceInfo(this.sourceEnabled ? new ProgressListenerTask(this, listener) : listener);
        }

        @Override
        public final void releasePeriod(MediaPeriod period) {
            // Only periods created by createPeriod are valid here; any other period fails the
            // cast.
            this.mediaSource.releasePeriod(((GatedMediaPeriod)period).mediaPeriod);
        }

        @Override
        public final MediaPeriod createPeriod(Patterns id, StallTimer allocator, long startPositionUs) {
            return new GatedMediaPeriod(this, this.mediaSource.createPeriod(id, allocator, startPositionUs));
        }
    }
