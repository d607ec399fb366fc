/*
 * Drives TsResilientDataSource over a scripted server and counts its opens, to show when a dropped
 * live connection is reopened and when the error goes through to the reader. Each open replays the
 * next queued list of TS packets and IO errors. The buffered amount and the other session state
 * are set through SessionFlags.
 */
package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import app.datasource.RequestSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5's rules: a live TS connection is resumed only with enough buffer and not twice within the cool-down
 *  (the resumption itself: PlayerPathsTest). */
@RunWith(RobolectricTestRunner.class)
public class TsReconnectTest {
    /**
     * Builds a 188-byte TS packet: sync byte 0x47, the PID split across bytes 1 and 2, and 0x10 in
     * byte 3 with the continuity counter in the low nibble. For pid 0x100 and counter 1, bytes 1
     * to 3 are 0x01, 0x00 and 0x11.
     */
    static byte[] packet(int pid, int counter) {
        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) (pid >> 8);
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | counter);
        return p;
    }

    /** Each open serves the next connection: packets, then an error or the end. */
    static final class LiveServer implements R.h_2 {
        /**
         * Holds one script per open, taken in order. current holds what the open connection still
         * has to give.
         */
        final ArrayDeque<List<Object>> connections = new ArrayDeque<>();
        ArrayDeque<Object> current;
        int opens;

        @Override public void j(R.E_2 listener) { }
        /**
         * Opening more times than there are scripts makes poll return null, and the ArrayDeque
         * copy then throws NullPointerException.
         */
        @Override public long q(R.l_2 spec) { opens++; current = new ArrayDeque<>(connections.poll()); return -1; }
        @Override public int read(byte[] buffer, int offset, int length) throws IOException {
            Object next = current.poll();
            // A used-up script reads as end of stream and a scripted exception is thrown as a
            // connection error. Each packet is copied whole, so the buffer needs 188 bytes free at
            // offset.
            if (next == null) return -1;
            if (next instanceof IOException) throw (IOException) next;
            byte[] p = (byte[]) next;
            System.arraycopy(p, 0, buffer, offset, 188);
            return 188;
        }
        @Override public Uri y() { return null; }
        @Override public Map s() { return Collections.emptyMap(); }
        @Override public void close() { }
    }

    /**
     * The test's buffered milliseconds go into positionUs unchanged. The opened source already
     * counts as the server's first open.
     */
    static TsResilientDataSource open(LiveServer server, long bufferedMs) throws IOException {
        SessionFlags flags = new SessionFlags();
        flags.ready = true;
        flags.ended = true;
        flags.positionUs = bufferedMs;
        TsResilientDataSource source = new TsResilientDataSource(server, flags, new diagnostics.DiagnosticsLogger(0));
        source.q(new RequestSpec(Uri.parse("http://127.0.0.1/live.ts"), 0, 1, null, Collections.emptyMap(), 0, -1, null, 0));
        return source;
    }

    /**
     * Reads until -1; any IOException from the source propagates to the caller.
     */
    static byte[] readAll(TsResilientDataSource source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void reconnectNeedsBufferAndCoolDown() throws IOException {
        LiveServer low = new LiveServer();
        low.connections.add(new ArrayList<>(Arrays.asList(packet(0x100, 0), new SocketException("reset"))));
        // With 2000 ms buffered, the first drop reaches the reader and no second open happens.
        assertFailsAfterOpens(low, 2000, 1);     // under 3 s buffered: no reconnect

        LiveServer twice = new LiveServer();
        twice.connections.add(Arrays.asList(packet(0x100, 0), new SocketException("reset")));
        twice.connections.add(Arrays.asList(packet(0x100, 1), new SocketException("reset again")));
        // With 5000 ms buffered, the first drop is resumed (second open), but the drop on that new
        // connection comes within the cool-down and surfaces.
        assertFailsAfterOpens(twice, 5000, 2);   // second drop within 15 s: no second reconnect
    }

    /**
     * Only SocketException is caught. If no error arrives, fail's AssertionError escapes and the
     * test fails.
     */
    static void assertFailsAfterOpens(LiveServer server, long bufferedMs, int opens) throws IOException {
        try {
            readAll(open(server, bufferedMs));
            fail("the connection error should reach the player");
        } catch (SocketException expected) {
            assertEquals(opens, server.opens);
        }
    }
}
