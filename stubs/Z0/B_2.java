// Stand-in for one of Media3's container extractors, referenced here as Z0.B_2 (also the base of the
// stand-ins Z0.a_2, Z0.c_2 and Z0.d_2). Nothing is demuxed: it recognises no input, keeps the output it
// is given and reports the end of input on read.
package Z0;

public class B_2 implements s0.n_2 {
    public app.extractor.TrackOutput output;

    public B_2() {
    }

    @Override
    public boolean sniff(app.extractor.ExtractorInput input) {
        return false;
    }

    @Override
    public void init(app.extractor.TrackOutput output) {
        this.output = output;
    }

    @Override
    public int read(app.extractor.ExtractorInput input, app.format.PositionHolder seekPosition) {
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
