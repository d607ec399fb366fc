package portal;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Follows the continuity counters of an MPEG-TS stream, packet by packet, so TsResilientDataSource
 * can resume a live stream after a reconnect without repeating or skipping data.
 * <p>
 * In normal operation every 188-byte packet passes and the last counter of each PID with payload
 * is kept in continuityCounters. After a reconnect the caller puts every known PID into m_facades
 * (still to be matched) and clears resumeCounters. Then a packet of a pending PID passes only when
 * its counter is the one that follows the last delivered counter: that PID is matched (moved to
 * resumeCounters) and its later packets pass. Packets of pending PIDs that do not follow, and of
 * PIDs not seen before the reconnect, are dropped until every known PID is matched again.
 * A packet that does not start with the sync byte 0x47 is rejected with IllegalArgumentException.
 */
public final class TsSegmentWriter {
    public static final int PACKET_SIZE = 188;
    public static final int SYNC_BYTE = 0x47;

    public final int kind;
    /** True once a packet with payload has been seen. */
    public boolean initialized;
    /** PID to the continuity counter of its last delivered packet with payload. */
    public final HashMap<Integer, Integer> continuityCounters = new HashMap<>();
    /** PIDs that must line up again after a reconnect. */
    public final HashSet<Integer> m_facades = new HashSet<>();
    /** PIDs matched since the last reconnect, with their last counter. */
    public final HashMap<Integer, Integer> resumeCounters = new HashMap<>();

    public TsSegmentWriter(int kind) {
        this.kind = kind;
    }

    /** Returns true when the packet is to be delivered, false when it is to be dropped. */
    public boolean readTsPacket(byte[] packet) {
        if (packet == null || packet.length < PACKET_SIZE || (packet[0] & 0xff) != SYNC_BYTE) {
            throw new IllegalArgumentException("TS sync byte missing");
        }
        int pid = ((packet[1] & 0x1f) << 8) | (packet[2] & 0xff);
        boolean hasPayload = (packet[3] & 0x10) != 0;
        int counter = packet[3] & 0x0f;
        if (pid == 0x1fff) {
            // Null packets carry nothing and have no continuity.
            return m_facades.isEmpty();
        }
        if (m_facades.isEmpty()) {
            if (hasPayload) {
                continuityCounters.put(pid, counter);
                initialized = true;
            }
            return true;
        }
        if (resumeCounters.containsKey(pid)) {
            if (hasPayload) {
                resumeCounters.put(pid, counter);
                continuityCounters.put(pid, counter);
            }
            return true;
        }
        Integer last = continuityCounters.get(pid);
        if (last == null || !hasPayload || counter != ((last + 1) & 0x0f)) {
            return false;
        }
        m_facades.remove(pid);
        resumeCounters.put(pid, counter);
        continuityCounters.put(pid, counter);
        return true;
    }
}
