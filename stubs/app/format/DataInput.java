// Stand-in for Media3's DataReader (androidx.media3.common.DataReader), imported here as app.format.DataInput.
package app.format;

import java.io.IOException;

public interface DataInput {
    /** Reads up to length bytes; returns the count read, or -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
