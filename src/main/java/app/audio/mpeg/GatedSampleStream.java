/*
 * Wraps one sample stream and reads the GatedMediaSource flag on each call. While the gate is set,
 * the stream reports ready and suppresses errors. In that state an unready stream, or a read
 * result of -3, becomes a buffer with flags 4 and a result of -4. skipData, and every call made
 * while the gate is clear, pass straight to the wrapped stream.
 */
package app.audio.mpeg;

import app.format.FormatHolder;

import app.decoder.DecoderInputBuffer;

import app.source.SampleStream;

    public final class GatedSampleStream implements SampleStream {
        public final GatedMediaSource gate;
        public final SampleStream stream;

        public GatedSampleStream(GatedMediaSource gate, SampleStream stream) {
            super();
            this.gate = gate;
            this.stream = stream;
        }

        @Override
        public final void maybeThrowError() {
            if(!this.gate.sourceEnabled) {
                this.stream.maybeThrowError();
            }
        }

        @Override
        public final int skipData(long positionUs) {
            return this.stream.skipData(positionUs);
        }

        @Override
        public final boolean isReady() {
            return this.gate.sourceEnabled || this.stream.isReady();
        }

        @Override
        public final int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            // This check runs before reading, so a gated stream that is not ready is never read
            // from.
            if(this.gate.sourceEnabled && !this.stream.isReady()) {
                buffer.flags = 4;
                return -4;
            }

            int readResult = this.stream.readData(formatHolder, buffer, readFlags);
            if(this.gate.sourceEnabled) {
                if(readResult == -3) {
                    buffer.flags = 4;
                    return -4;
                }
            }

            return readResult;
        }
    }
