/*
 * Wraps a FileOutputStream so that close flushes, then fsyncs the file descriptor, then closes,
 * forcing written bytes onto storage. The write and flush methods forward straight to the wrapped
 * stream.
 */
package app.dispatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SyncFileOutputStream extends OutputStream implements AutoCloseable {
    public final FileOutputStream stream;
    /**
     * Makes close run once, so a second call neither syncs nor closes again.
     */
    public boolean closed;

    public SyncFileOutputStream(File file) throws FileNotFoundException {
        this.closed = false;
        this.stream = new FileOutputStream(file);
    }

    @Override
    public final void close() throws IOException {
        FileOutputStream fos = this.stream;
        if (!this.closed) {
            this.closed = true;
            this.flush();
            try {
                // Blocks until the OS reports the file's buffered data written to the device.
                fos.getFD().sync();
            } catch (IOException e) {
                // A failed sync is only logged, and the stream is still closed.
                Logger2.warn("Failed to sync file descriptor:", e);
            }
            fos.close();
        }
    }

    @Override
    public final void write(byte[] data) throws IOException {
        this.stream.write(data);
    }

    @Override
    public final void write(byte[] data, int offset, int len) throws IOException {
        this.stream.write(data, offset, len);
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(int b) throws IOException {
        this.stream.write(b);
    }
}
