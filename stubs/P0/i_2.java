// Stand-in for Media3's SubtitleExtractor (androidx.media3.extractor.text.SubtitleExtractor), referenced here as
// P0.i_2: reads the whole input, parses it with the given parser and writes each group of cues as one sample
// (encoded by B3.d_2) on a single text track.
package P0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class i_2 implements s0.n_2 {
    public final subtitle.CueParser parser;
    public final L.q_2 format;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private app.extractor.SampleWriter track;
    private boolean done;

    public i_2(subtitle.CueParser parser, L.q_2 format) {
        this.parser = parser;
        this.format = format;
    }

    @Override
    public boolean sniff(app.extractor.ExtractorInput input) {
        return true;
    }

    @Override
    public void init(app.extractor.TrackOutput output) {
        track = output.track(0, 3);
        if (format != null) {
            track.format(format);
        }
        output.endTracks();
        output.seekMap(extractor.SeekInfo.UNSEEKABLE);
    }

    @Override
    public int read(app.extractor.ExtractorInput input, app.format.PositionHolder seekPosition) throws IOException {
        if (done) {
            return -1;
        }
        byte[] buffer = new byte[4096];
        int count = input.read(buffer, 0, buffer.length);
        if (count != -1) {
            data.write(buffer, 0, count);
            return 0;
        }
        byte[] all = data.toByteArray();
        parser.parse(all, 0, all.length, new subtitle.MediaPeriodInfo(-9223372036854775807L, false), value -> {
            segments.SegmentRange range = (segments.SegmentRange) value;
            byte[] sample = B3.d_2.g(range.durationUs, range.cues);
            track.sampleData(new O.u_2(sample), sample.length, 0);
            track.sampleMetadata(range.startTimeUs, 1, sample.length, 0, null);
        });
        done = true;
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
        data.reset();
        done = false;
    }

    /**
     * Empty in this stub, unlike Media3's SubtitleExtractor, whose release marks the extractor as
     * released.
     */
    @Override
    public void release() {
    }
}
