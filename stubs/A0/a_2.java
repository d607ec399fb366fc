// Stand-in for Media3's UnknownSubtitlesExtractor, referenced here as A0.a_2: for a subtitle format no parser
// supports, it declares one text track with the format and skips the input without writing samples.
package A0;

import java.io.IOException;

public class a_2 implements s0.n_2 {
    public final L.q_2 format;

    public a_2(L.q_2 format) {
        this.format = format;
    }

    @Override
    public boolean sniff(app.extractor.ExtractorInput input) {
        return true;
    }

    @Override
    public void init(app.extractor.TrackOutput output) {
        output.track(0, 3).format(format);
        output.endTracks();
        output.seekMap(extractor.SeekInfo.UNSEEKABLE);
    }

    @Override
    public int read(app.extractor.ExtractorInput input, app.format.PositionHolder seekPosition) throws IOException {
        return input.skip(Integer.MAX_VALUE) == -1 ? -1 : 0;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
