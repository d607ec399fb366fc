// Stand-in for Media3's DecoderInputBuffer (androidx.media3.decoder.DecoderInputBuffer), imported here as
// app.decoder.DecoderInputBuffer. Flags: 4 end of stream, 134217728 first sample, 536870912 last sample.
package app.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;

    public int flags;
    public long timeUs;
    public ByteBuffer data;
    public app.format.TrackFormat format;
    public final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public boolean isEndOfStream() {
        return hasFlag(4);
    }

    /** Makes room for length more bytes, growing the data buffer when the mode allows. */
    public void ensureSpaceForWrite(int length) {
        // With data null this stub allocates even when replacement is disabled, and a too-small
        // buffer throws IllegalStateException; Media3 throws its InsufficientCapacityException in
        // both cases.
        if (data == null) {
            data = ByteBuffer.allocate(length);
            return;
        }
        int position = data.position();
        if (data.capacity() - position >= length) {
            return;
        }
        if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_DISABLED) {
            throw new IllegalStateException("Buffer too small (" + data.capacity() + " < " + (position + length) + ")");
        }
        ByteBuffer bigger = ByteBuffer.allocate(position + length);
        data.flip();
        bigger.put(data);
        data = bigger;
    }

    public void flip() {
        if (data != null) {
            data.flip();
        }
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
        if (data != null) {
            data.clear();
        }
    }
}
