/*
 * Wraps another h_2 so that a DataSourceListener learns of each open, read and close, while every
 * call still goes to upstream and its answer comes back unchanged.
 */
package app.audio.mpeg;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import R.E_2;
import R.h_2;
import R.l_2;

/** Reads through upstream and tells the listener about each open, read and close. */
public final class ListeningDataSource implements h_2 {
    public final h_2 upstream;
    public final DataSourceListener listener;

    public ListeningDataSource(h_2 upstream, DataSourceListener listener) {
        this.upstream = upstream;
        this.listener = listener;
    }

    @Override
    public void j(E_2 transferListener) {
        upstream.j(transferListener);
    }

    @Override
    public long q(l_2 spec) throws IOException {
        long length = upstream.q(spec);
        // The listener is told only after upstream has opened, with upstream's own Uri and the
        // length it returned.
        listener.onOpened(upstream.y(), length);
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = upstream.read(buffer, offset, length);
        // Only positive counts reach onRead, so a -1 end of input or a zero read is not reported.
        if (read > 0) {
            listener.onRead(read);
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
        // onClosed runs in finally, so the listener still hears of the close when upstream.close
        // throws.
        try {
            upstream.close();
        } finally {
            listener.onClosed();
        }
    }
}
