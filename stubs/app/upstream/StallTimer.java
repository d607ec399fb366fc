// Stand-in for Media3's DefaultAllocator (androidx.media3.exoplayer.upstream.DefaultAllocator), imported here as
// app.upstream.StallTimer: hands out fixed-size byte chunks and counts the bytes out; refresh is trim.
package app.upstream;

import java.util.ArrayDeque;

public class StallTimer {
    public static final int DEFAULT_INDIVIDUAL_ALLOCATION_SIZE = 65536;

    private final int individualAllocationSize;
    private final ArrayDeque<byte[]> available = new ArrayDeque<>();
    private int allocatedCount;

    public StallTimer() {
        this(DEFAULT_INDIVIDUAL_ALLOCATION_SIZE);
    }

    public StallTimer(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized byte[] allocate() {
        allocatedCount++;
        byte[] chunk = available.poll();
        return chunk != null ? chunk : new byte[individualAllocationSize];
    }

    public synchronized void release(byte[] chunk) {
        if (allocatedCount > 0) {
            allocatedCount--;
        }
        available.push(chunk);
    }

    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }

    /** trim: drops the chunks kept for reuse. */
    public synchronized void refresh() {
        available.clear();
    }

    public synchronized void reset() {
        available.clear();
        allocatedCount = 0;
    }
}
