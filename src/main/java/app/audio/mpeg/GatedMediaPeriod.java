/*
 * Wraps another media period so that GatedMediaSource.sourceEnabled can switch off its loading.
 * While the flag is set, the loading calls return false or are skipped, and the position queries
 * return fixed values. Seeking, track groups, discardBuffer and prepare errors always pass
 * through. In prepare the wrapper registers itself as the inner period's callback, then forwards
 * events to the outer callback with itself as the period, so the player only sees the wrapper. In
 * selectTracks each sample stream is swapped for a GatedSampleStream, which the same flag gates.
 */
package app.audio.mpeg;

import app.player.LoadingInfo;
import app.player.SeekParameters;

import app.source.EpgLoader;
import app.source.MediaPeriod;
import app.source.PeriodCallback;
import app.source.SampleStream;
import app.source.TrackGroups;

import app.selection.TrackSampleSource;

    public final class GatedMediaPeriod implements MediaPeriod, PeriodCallback {
        public final GatedMediaSource controller;
        public final MediaPeriod mediaPeriod;
        /**
         * Set by prepare. onPrepared and onContinueLoadingRequested dereference it, so prepare
         * must run before the inner period reports back.
         */
        public PeriodCallback callback;

        public GatedMediaPeriod(GatedMediaSource controller, MediaPeriod mediaPeriod) {
            super();
            this.controller = controller;
            this.mediaPeriod = mediaPeriod;
        }

        @Override
        public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters parameters) {
            return this.mediaPeriod.getAdjustedSeekPositionUs(positionUs, parameters);
        }

        @Override
        public final void onPrepared(MediaPeriod period) {
            // Reports this wrapper rather than the inner period argument, so the outer callback
            // sees the object it prepared.
            this.callback.onPrepared(this);
        }

        @Override
        public final long getBufferedPositionUs() {
            // While gated, this returns Long.MIN_VALUE without asking the inner period.
            return this.controller.sourceEnabled ? Long.MIN_VALUE : this.mediaPeriod.getBufferedPositionUs();
        }

        @Override
        public final void maybeThrowPrepareError()  {
            this.mediaPeriod.maybeThrowPrepareError();
        }

        @Override
        public final long seekToUs(long positionUs) {
            return this.mediaPeriod.seekToUs(positionUs);
        }

        @Override
        public final void discardBuffer(long positionUs) {
            this.mediaPeriod.discardBuffer(positionUs);
        }

        @Override
        public final void prepare(PeriodCallback callback, long positionUs) {
            this.callback = callback;
            this.mediaPeriod.prepare(this, positionUs);
        }

        @Override
        public final boolean isLoading() {
            return !this.controller.sourceEnabled && this.mediaPeriod.isLoading();
        }

        @Override
        public final boolean continueLoading(LoadingInfo loadingInfo) {
            return !this.controller.sourceEnabled && this.mediaPeriod.continueLoading(loadingInfo);
        }

        @Override
        public final void onContinueLoadingRequested(EpgLoader loader) {
            if(!this.controller.sourceEnabled) {
                this.callback.onContinueLoadingRequested(this);
            }
        }

        @Override
        public final long getNextLoadPositionUs() {
            // -9223372036854775807L is Long.MIN_VALUE + 1, so it differs from the value that
            // getBufferedPositionUs and readDiscontinuity return while gated.
            return this.controller.sourceEnabled ? -9223372036854775807L : this.mediaPeriod.getNextLoadPositionUs();
        }

        @Override
        public final TrackGroups getTrackGroups() {
            return this.mediaPeriod.getTrackGroups();
        }

        @Override
        public final long selectTracks(TrackSampleSource[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
            int i;
            // The inner period only knows its own streams, so each wrapper in streams is unwrapped
            // first. Every non-null entry must be a GatedSampleStream, or the cast throws.
            SampleStream[] wrappedUnderlyingStreams = new SampleStream[streams.length];
            for(i = 0; i < streams.length; ++i) {
                SampleStream stream = streams[i];
                wrappedUnderlyingStreams[i] = stream == null ? null : ((GatedSampleStream)stream).stream;
            }

            long selectionResultUs = this.mediaPeriod.selectTracks(selections, mayRetainStreamFlags, wrappedUnderlyingStreams, streamResetFlags, positionUs);
            int index;
            // Rewraps the inner results: a null inner slot clears the outer slot, a wrapper around
            // the same inner stream is kept, and any new inner stream gets a new wrapper. For
            // example, if slot 0 held a wrapper around A and the inner period returns A, the
            // wrapper stays; if it returns B, slot 0 becomes a new wrapper around B.
            for(index = 0; index < streams.length; ++index) {
                SampleStream underlyingStream = wrappedUnderlyingStreams[index];
                if(underlyingStream == null) {
                    streams[index] = null;
                }
                else {
                    SampleStream unwrappedStream = streams[index];
                    if(!(unwrappedStream instanceof GatedSampleStream) || ((GatedSampleStream)unwrappedStream).stream != underlyingStream) {
                        streams[index] = new GatedSampleStream(this.controller, underlyingStream);
                    }
                }
            }

            return selectionResultUs;
        }

        @Override
        public final long readDiscontinuity() {
            return this.controller.sourceEnabled ? Long.MIN_VALUE : this.mediaPeriod.readDiscontinuity();
        }

        @Override
        public final void reevaluateBuffer(long positionUs) {
            // While gated, buffer reevaluation is dropped rather than delegated.
            if(!this.controller.sourceEnabled) {
                this.mediaPeriod.reevaluateBuffer(positionUs);
            }
        }
    }
