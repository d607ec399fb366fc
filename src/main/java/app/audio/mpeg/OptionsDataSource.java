/*
 * Passes reads through to upstream but stops after options.maxBytes bytes per open; remaining
 * counts the bytes still allowed, and -1 means no limit.
 */
package app.audio.mpeg;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import R.E_2;
import R.h_2;
import R.l_2;

/** Reads through upstream within the limit of its options; extension is the option value it was built with. */
public final class OptionsDataSource implements h_2 {
    public final h_2 upstream;
    public final DataSourceOptions options;
    public final Z0.E_2 extension;
    public long remaining = -1L;

    public OptionsDataSource(h_2 upstream, DataSourceOptions options, Z0.E_2 extension) {
        this.upstream = upstream;
        this.options = options;
        this.extension = extension;
    }

    @Override
    public void j(E_2 listener) {
        upstream.j(listener);
    }

    @Override
    public long q(l_2 spec) throws IOException {
        long length = upstream.q(spec);
        long max = options == null ? -1L : options.maxBytes;
        remaining = max;
        // With maxBytes 1000, an upstream length of 5000 or -1 gives 1000, and a length of 400
        // stays 400; a negative maxBytes leaves the length unchanged.
        return max >= 0 && (length < 0 || length > max) ? max : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // Asks upstream for no more than remaining: with 300 left and a length of 4096, it asks
        // for 300. Once remaining reaches 0, the check above returns -1 without touching upstream.
        int read = upstream.read(buffer, offset, remaining > 0 ? (int) Math.min(length, remaining) : length);
        if (read > 0 && remaining > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public Uri y() {
        return upstream.y();
    }

    @Override
    public Map s() {
        return upstream.s();
    }

    @Override
    public void close() throws IOException {
        remaining = -1L;
        upstream.close();
    }
}
