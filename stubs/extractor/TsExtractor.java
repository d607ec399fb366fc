// Stand-in for Media3's TsExtractor (androidx.media3.extractor.ts.TsExtractor), made by extractor.MediaExtractor: a
// small MPEG-TS demuxer. It reads the PAT, the PMT (stream types 0x03/0x04, MPEG audio, with the ISO-639 language
// descriptor 0x0A) and the PES packets of those streams; each PES payload goes to its track as one sample, timed by
// its PTS from the first PTS of the input on. Other streams are skipped.
package extractor;

import app.extractor.ExtractorInput;
import app.extractor.SampleWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class TsExtractor implements MediaTrack {
    private final byte[] packet = new byte[188];
    private final Map<Integer, SampleWriter> tracks = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> pes = new HashMap<>();
    private app.extractor.TrackOutput output;
    private int pmtPid = -1;
    private long firstPts = -1;

    @Override
    public boolean sniff(ExtractorInput input) {
        byte[] head = new byte[189];
        try {
            boolean full = input.peekFully(head, 0, head.length, true);
            input.resetPeekPosition();
            return full && head[0] == 0x47 && head[188] == 0x47;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void init(app.extractor.TrackOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, app.format.PositionHolder seekPosition) throws IOException {
        if (!input.readFully(packet, 0, 188, true)) {
            for (int pid : tracks.keySet()) {
                flush(pid);
            }
            return -1;
        }
        int pid = ((packet[1] & 0x1F) << 8) | (packet[2] & 0xFF);
        boolean start = (packet[1] & 0x40) != 0;
        int control = (packet[3] >> 4) & 3;
        int at = (control & 2) != 0 ? 5 + (packet[4] & 0xFF) : 4;
        if (packet[0] != 0x47 || (control & 1) == 0 || at >= 188) {
            return 0;
        }
        if (start && (pid == 0 || pid == pmtPid && tracks.isEmpty())) {
            int p = at + 1 + (packet[at] & 0xFF);
            int end = Math.min(188, p + 3 + (((packet[p + 1] & 0x0F) << 8) | (packet[p + 2] & 0xFF))) - 4;
            if (pid == 0) {
                for (int i = p + 8; i + 4 <= end; i += 4) {
                    if (((packet[i] & 0xFF) << 8 | (packet[i + 1] & 0xFF)) != 0) {
                        pmtPid = ((packet[i + 2] & 0x1F) << 8) | (packet[i + 3] & 0xFF);
                    }
                }
            } else {
                readPmt(p + 12 + (((packet[p + 10] & 0x0F) << 8) | (packet[p + 11] & 0xFF)), end);
            }
        } else if (tracks.containsKey(pid)) {
            if (start) {
                flush(pid);
                pes.put(pid, new ByteArrayOutputStream());
            }
            ByteArrayOutputStream data = pes.get(pid);
            if (data != null) {
                data.write(packet, at, 188 - at);
            }
        }
        return 0;
    }

    private void readPmt(int i, int end) {
        while (i + 5 <= end) {
            int type = packet[i] & 0xFF;
            int pid = ((packet[i + 1] & 0x1F) << 8) | (packet[i + 2] & 0xFF);
            int infoEnd = i + 5 + (((packet[i + 3] & 0x0F) << 8) | (packet[i + 4] & 0xFF));
            String language = null;
            for (int d = i + 5; d + 5 <= infoEnd; d += 2 + (packet[d + 1] & 0xFF)) {
                if (packet[d] == 0x0A) {
                    language = new String(packet, d + 2, 3, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
                }
            }
            if (type == 3 || type == 4) {
                app.format.TrackFormatBuilder format = new app.format.TrackFormatBuilder();
                format.id = "1/" + pid;
                format.sampleMimeType = "audio/mpeg";
                format.language = language;
                SampleWriter track = output.track(pid, 1);
                track.format(format.build());
                tracks.put(pid, track);
            }
            i = infoEnd;
        }
        output.endTracks();
        output.seekMap(SeekInfo.UNSEEKABLE);
    }

    /** The PTS of the PES header at offset in b (before end), -1 when there is no PES with a PTS there. */
    public static long pts(byte[] b, int offset, int end) {
        if (offset + 14 > end || b[offset] != 0 || b[offset + 1] != 0 || b[offset + 2] != 1 || (b[offset + 7] & 0x80) == 0) {
            return -1;
        }
        return ((long) (b[offset + 9] & 0x0E) << 29) | ((b[offset + 10] & 0xFF) << 22) | ((b[offset + 11] & 0xFE) << 14)
                | ((b[offset + 12] & 0xFF) << 7) | ((b[offset + 13] & 0xFF) >> 1);
    }

    /** Hands the PES gathered for pid to its track as one sample. */
    private void flush(int pid) {
        ByteArrayOutputStream data = pes.remove(pid);
        byte[] b = data == null ? new byte[0] : data.toByteArray();
        long pts = pts(b, 0, b.length);
        if (pts < 0) {
            return;
        }
        if (firstPts < 0) {
            firstPts = pts;
        }
        int header = 9 + (b[8] & 0xFF);
        int size = b.length - header;
        if (size <= 0) {
            return;
        }
        SampleWriter track = tracks.get(pid);
        app.dispatch.ParsableBytes bytes = new app.dispatch.ParsableBytes(b);
        bytes.position = header;
        track.sampleData(bytes, size, 0);
        track.sampleMetadata((pts - firstPts) * 100 / 9, 1, size, 0, null);
    }

    @Override
    public void seek(long position, long timeUs) {
        pes.clear();
    }

    @Override
    public void release() {
    }
}
