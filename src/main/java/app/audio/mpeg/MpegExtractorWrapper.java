/*
 * Wraps another MediaTrack and forwards every call to it, with two changes. init hands the
 * delegate a LicenseClient built from this wrapper and the real output in place of that output.
 * When the delegate reports end of input, any MpegMimeDetectingOutput in sampleWriters that still
 * holds a format is made to pass it on unchanged, so a track shorter than a four-byte header still
 * gets a format.
 */
package app.audio.mpeg;

import app.extractor.ExtractorInput;
import extractor.MediaTrack;
import app.extractor.SampleWriter;
import app.extractor.TrackOutput;

import app.format.PositionHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import license.LicenseClient;

public final class MpegExtractorWrapper implements MediaTrack {
    public final MediaTrack delegate;
    /**
     * Raw map whose values are read as SampleWriter; only MpegMimeDetectingOutput entries are
     * acted on.
     */
    public final HashMap sampleWriters = new HashMap();

    public MpegExtractorWrapper(MediaTrack delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void seek(long position, long timeUs) {
        this.delegate.seek(position, timeUs);
    }

    @Override
    public final MediaTrack getUnderlyingImplementation() {
        return this.delegate.getUnderlyingImplementation();
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        int result = this.delegate.read(input, seekPosition);
        // -1 from the delegate is the end-of-input result.
        if (result == -1) {
            // At end of input, hand on any format still waiting for its first sample header.
            Iterator trackIterator = this.sampleWriters.values().iterator();
            while (trackIterator.hasNext()) {
                SampleWriter writer = (SampleWriter) trackIterator.next();
                if (writer instanceof MpegMimeDetectingOutput) {
                    MpegMimeDetectingOutput detector = (MpegMimeDetectingOutput) writer;
                    if (detector.pendingFormat != null) {
                        detector.delegateOutput.format(detector.pendingFormat);
                        detector.pendingFormat = null;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void release() {
        this.delegate.release();
    }

    @Override
    public final void init(TrackOutput output) {
        // The extra arguments 12 and false are passed as given.
        this.delegate.init(new LicenseClient(this, output, 12, false));
    }

    @Override
    public final List getSniffFailureDetails() {
        return this.delegate.getSniffFailureDetails();
    }

    @Override
    public final boolean sniff(ExtractorInput input) {
        return this.delegate.sniff(input);
    }
}
