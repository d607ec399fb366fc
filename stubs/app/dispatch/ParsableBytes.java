// Stand-in for Media3's ParsableByteArray (androidx.media3.common.util.ParsableByteArray), imported here as
// app.dispatch.ParsableBytes: a byte array with a read position (big-endian reads).
package app.dispatch;

public class ParsableBytes {
    public byte[] data;
    public int position;
    private int limit;

    public ParsableBytes(int limit) {
        this(new byte[limit]);
    }

    public ParsableBytes(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position);
        }
        this.position = position;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readInt() {
        int v = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16
                | (data[position + 2] & 0xFF) << 8 | (data[position + 3] & 0xFF);
        position += 4;
        return v;
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
