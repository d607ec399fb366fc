// Stand-in for Media3's SimpleDecoderOutputBuffer (androidx.media3.decoder.SimpleDecoderOutputBuffer), imported here
// as app.decoder.DecoderOutputBuffer. release hands the buffer back to its owner (when one was given).
package app.decoder;

import java.nio.ByteBuffer;

public class DecoderOutputBuffer {
    /** Called back when a buffer is released. */
    public interface Owner {
        void releaseOutputBuffer(DecoderOutputBuffer buffer);
    }

    public int flags;
    public long timeUs;
    public int skippedOutputBufferCount;
    public ByteBuffer data;
    private final Owner owner;

    public DecoderOutputBuffer(Owner owner) {
        this.owner = owner;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public ByteBuffer init(long timeUs, int size) {
        this.timeUs = timeUs;
        if (data == null || data.capacity() < size) {
            data = ByteBuffer.allocateDirect(size).order(java.nio.ByteOrder.nativeOrder());
        }
        data.position(0);
        data.limit(size);
        return data;
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
        skippedOutputBufferCount = 0;
        if (data != null) {
            data.clear();
        }
    }

    public void release() {
        if (owner != null) {
            owner.releaseOutputBuffer(this);
        }
    }
}
