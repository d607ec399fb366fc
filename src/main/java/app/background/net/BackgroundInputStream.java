/*
 * Wraps a response body so reads are charged to the connection's ReadThrottle and the connection
 * is disconnected on failure or close. Mode 0 comes from the BackgroundConnection constructor and
 * throttles; mode 1 wraps any HttpURLConnection's stream and only adds the disconnect on close.
 */
package app.background.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class BackgroundInputStream extends FilterInputStream implements AutoCloseable {
    public final int mode;
    public final HttpURLConnection connection;

    public BackgroundInputStream(HttpURLConnection connection) throws IOException {
        super(connection.getInputStream());
        this.mode = 1;
        this.connection = connection;
    }

    public BackgroundInputStream(BackgroundConnection connection, InputStream delegate) {
        super(delegate);
        this.mode = 0;
        this.connection = connection;
    }

    @Override
    public int read() throws IOException {
        switch (mode) {
            case 0:
                byte[] one = new byte[1];
                // Single-byte reads go through the bulk read so they are throttled too; the byte
                // is masked to 0–255.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            default:
                return super.read();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        switch (mode) {
            case 0:
                try {
                    // Capping each read at 8192 bytes keeps one throttle wait short; only bytes
                    // actually read are charged, so -1 or 0 skips the throttle.
                    int bounded = Math.min(length, 8192);
                    int read = in.read(buffer, offset, bounded);
                    if (read > 0) {
                        ReadThrottle throttle = ((BackgroundConnection) connection).throttle;
                        if (throttle != null) {
                            throttle.throttle(read);
                        }
                    }
                    return read;
                } catch (IOException | RuntimeException failure) {
                    ((BackgroundConnection) connection).disconnect();
                    throw failure;
                }
            default:
                return super.read(buffer, offset, length);
        }
    }

    @Override
    public void close() throws IOException {
        switch (mode) {
            case 0: {
                BackgroundConnection connection = (BackgroundConnection) this.connection;
                // disconnect runs even if closing the stream throws, so a closed stream never
                // keeps the slot.
                try {
                    super.close();
                } finally {
                    connection.disconnect();
                }
                return;
            }
            default:
                try {
                    super.close();
                } finally {
                    connection.disconnect();
                }
                return;
        }
    }
}
