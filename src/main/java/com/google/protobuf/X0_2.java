package com.google.protobuf;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that reads from whichever stream b currently holds, so a reader built on it once
 * (MpegSampleDecoder's Bitstream) can be given new input by replacing b.
 */
public final class X0_2 extends InputStream {
    public InputStream b;

    @Override
    public int read() throws IOException {
        return b == null ? -1 : b.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return b == null ? -1 : b.read(buffer, offset, length);
    }

    @Override
    public long skip(long n) throws IOException {
        return b == null ? 0 : b.skip(n);
    }

    @Override
    public int available() throws IOException {
        return b == null ? 0 : b.available();
    }

    @Override
    public void close() throws IOException {
        if (b != null) b.close();
    }
}
