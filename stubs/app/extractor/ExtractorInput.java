// Stand-in for Media3's ExtractorInput (androidx.media3.extractor.ExtractorInput), imported here as
// app.extractor.ExtractorInput; extract.ExtractorInput extends it.
package app.extractor;

import java.io.IOException;

public interface ExtractorInput extends app.format.DataInput {
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    int skip(int length) throws IOException;

    void resetPeekPosition();

    long getPosition();

    long getLength();
}
