// Stand-in for the media a provider's streaming servers send: MPEG-TS (PAT, PMT and PES packets
// carrying silent MPEG-1 Layer III audio, or Layer II in two languages, and a live stream that breaks
// its connection now and then), HLS master and media playlists, a plain MP3 radio stream and small
// PNG logos. Everything is generated on the fly.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    static final int AUDIO_PID = 0x101;
    static final int PMT_PID = 0x1000;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono, no CRC: 417 bytes, 1152 samples (26.1 ms). */
    static final int FRAME_BYTES = 417;
    static final double FRAMES_PER_SECOND = 44100.0 / 1152.0;
    static final int SEGMENT_SECONDS = 4;
    /** The length of a film (long enough to leave and resume it) and of an episode (short enough to play to its end). */
    static final int FILM_SECONDS = 180, EPISODE_SECONDS = 20;

    static int vodSeconds(String key) {
        return key.startsWith("movie-") || key.startsWith("film-") ? FILM_SECONDS : EPISODE_SECONDS;
    }

    private Media() {
    }

    /** One silent MP3 frame: header then zero side information and data, which decodes to silence. */
    static byte[] mp3Frame() {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        return frame;
    }

    /** Sends seconds of MP3 frames; paced streams go at the real bit rate after a 2 s burst. */
    static void mp3(OutputStream out, double seconds, boolean paced) throws IOException, InterruptedException {
        byte[] frame = mp3Frame();
        long frames = (long) (seconds * FRAMES_PER_SECOND);
        long begin = System.nanoTime();
        for (long n = 0; n < frames; n++) {
            out.write(frame);
            if (paced && n % 8 == 7) {
                out.flush();
                pace(begin, (n + 1) / FRAMES_PER_SECOND - 2.0);
            }
        }
        out.flush();
    }

    /** Waits until the given seconds after begin. */
    private static void pace(long begin, double seconds) throws InterruptedException {
        long due = begin + (long) (seconds * 1e9);
        long wait = due - System.nanoTime();
        if (wait > 0) {
            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** MPEG-1 Layer II, 32 kbit/s, 48 kHz, mono, no CRC: 96 bytes, 1152 samples (24 ms); no bits allocated: silence. */
    static byte[] mp2Frame() {
        byte[] frame = new byte[96];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFD;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        return frame;
    }

    /** The audio a TS carries: frames of 1152 samples, one stream (PID 0x101 on) per language, or one unnamed. */
    record Audio(byte[] frame, int sampleRate, String... languages) {
        double framesPerSecond() {
            return sampleRate / 1152.0;
        }
    }

    static final Audio MP3 = new Audio(mp3Frame(), 44100);
    /** The audio of a channel whose stream kind (channels.tsv) is "mp2": Layer II in Croatian and English. */
    static final Audio MP2 = new Audio(mp2Frame(), 48000, "hrv", "eng");

    /** A live stream of kind "drops" breaks its connection after this many seconds. */
    static final int DROP_SECONDS = 20;

    /** Thrown to break a connection: the server closes it without ending the answer. */
    static final class Dropped extends IOException {
        Dropped() {
            super("connection dropped");
        }
    }

    static void ts(OutputStream out, double seconds, long firstFrame, boolean paced)
            throws IOException, InterruptedException {
        ts(out, seconds, firstFrame, paced, MP3, false);
    }

    /**
     * Sends an MPEG-TS stream of the given length starting at frame firstFrame (so HLS segments
     * continue each other's timestamps): PAT and PMT about once a second, four audio frames per PES.
     * A dropping stream follows the clock (its frames and counters go on across connections, as a
     * broadcast does), starts each connection 15 s back and breaks it after DROP_SECONDS.
     */
    static void ts(OutputStream out, double seconds, long firstFrame, boolean paced, Audio audio, boolean drops)
            throws IOException, InterruptedException {
        int[] cc = new int[0x2000];
        byte[] frame = audio.frame();
        int streams = Math.max(1, audio.languages().length);
        double fps = audio.framesPerSecond();
        double burst = drops ? 15.0 : 2.0;
        if (drops) {
            firstFrame = (long) ((System.currentTimeMillis() % 86_400_000L / 1000.0 - burst) * fps) / 40 * 40;
            cc[0] = cc[PMT_PID] = (int) (firstFrame / 40);
            for (int i = 0; i < streams; i++) {
                cc[AUDIO_PID + i] = (int) (firstFrame / 4 * (1 + (4 * frame.length + 21) / 184));
            }
        }
        long frames = (long) (seconds * fps);
        long begin = System.nanoTime();
        for (long n = 0; n < frames; n += 4) {
            if (drops && System.nanoTime() - begin > DROP_SECONDS * 1_000_000_000L) {
                throw new Dropped();
            }
            if (n % 40 == 0) {
                out.write(section(0, cc, pat()));
                out.write(section(PMT_PID, cc, pmt(audio)));
            }
            long count = Math.min(4, frames - n);
            long pts = (firstFrame + n) * 1152L * 90000L / audio.sampleRate() + 90000L;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            int length = 8 + (int) count * frame.length;
            pes.write(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (length >> 8), (byte) length, (byte) 0x80,
                    (byte) 0x80, 5, (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22),
                    (byte) (((pts >> 14) & 0xFE) | 1), (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)});
            for (int i = 0; i < count; i++) {
                pes.write(frame);
            }
            for (int i = 0; i < streams; i++) {
                out.write(packetize(AUDIO_PID + i, cc, pes.toByteArray(), pts - 9000L));
            }
            if (paced) {
                out.flush();
                pace(begin, (n + count) / fps - burst);
            }
        }
        out.flush();
    }

    /** Splits a PES into 188-byte packets; the first carries the PCR, the last is padded. */
    static byte[] packetize(int pid, int[] cc, byte[] payload, long pcr) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        boolean first = true;
        while (offset < payload.length) {
            byte[] adaptation = new byte[0];
            if (first && pcr >= 0) {
                adaptation = new byte[]{7, 0x10, (byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9),
                        (byte) (pcr >> 1), (byte) (((pcr & 1) << 7) | 0x7E), 0};
            }
            int room = 184 - adaptation.length;
            int take = Math.min(room, payload.length - offset);
            if (take < room) {
                // Stuffing: grow (or create) the adaptation field so the packet is exactly 188 bytes.
                int fieldLength = 183 - take;
                byte[] grown = new byte[fieldLength + 1];
                grown[0] = (byte) fieldLength;
                if (fieldLength > 0) {
                    java.util.Arrays.fill(grown, 2, grown.length, (byte) 0xFF);
                    grown[1] = adaptation.length > 0 ? adaptation[1] : 0;
                    if (adaptation.length > 0) {
                        System.arraycopy(adaptation, 2, grown, 2, adaptation.length - 2);
                    }
                }
                adaptation = grown;
            }
            out.write(0x47);
            out.write((first ? 0x40 : 0) | (pid >> 8));
            out.write(pid & 0xFF);
            out.write((adaptation.length > 0 ? 0x30 : 0x10) | (cc[pid]++ & 0x0F));
            out.write(adaptation, 0, adaptation.length);
            out.write(payload, offset, take);
            offset += take;
            first = false;
        }
        return out.toByteArray();
    }

    /** One PSI packet: pointer field, the section with its CRC, then 0xFF filling. */
    static byte[] section(int pid, int[] cc, byte[] body) {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | (pid >> 8));
        packet[2] = (byte) pid;
        packet[3] = (byte) (0x10 | (cc[pid]++ & 0x0F));
        packet[4] = 0;
        System.arraycopy(body, 0, packet, 5, body.length);
        int crc = crc32Mpeg(body, body.length);
        int at = 5 + body.length;
        packet[at] = (byte) (crc >> 24);
        packet[at + 1] = (byte) (crc >> 16);
        packet[at + 2] = (byte) (crc >> 8);
        packet[at + 3] = (byte) crc;
        return packet;
    }

    static byte[] pat() {
        return new byte[]{0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01,
                (byte) (0xE0 | (PMT_PID >> 8)), (byte) PMT_PID};
    }

    /** The PMT: one MPEG audio stream (type 0x03) a language, each with its ISO-639 language descriptor. */
    static byte[] pmt(Audio audio) {
        ByteArrayOutputStream streams = new ByteArrayOutputStream();
        for (int i = 0; i < Math.max(1, audio.languages().length); i++) {
            int pid = AUDIO_PID + i;
            boolean named = i < audio.languages().length;
            streams.writeBytes(new byte[]{0x03, (byte) (0xE0 | (pid >> 8)), (byte) pid, (byte) 0xF0,
                    (byte) (named ? 6 : 0)});
            if (named) {
                streams.writeBytes(new byte[]{0x0A, 4});
                streams.writeBytes(audio.languages()[i].getBytes(StandardCharsets.US_ASCII));
                streams.write(0);
            }
        }
        int length = 13 + streams.size();
        ByteArrayOutputStream pmt = new ByteArrayOutputStream();
        pmt.writeBytes(new byte[]{0x02, (byte) (0xB0 | (length >> 8)), (byte) length, 0x00, 0x01, (byte) 0xC1, 0x00,
                0x00, (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00});
        pmt.writeBytes(streams.toByteArray());
        return pmt.toByteArray();
    }

    /** CRC-32/MPEG-2 (polynomial 0x04C11DB7, initial 0xFFFFFFFF, not reflected). */
    static int crc32Mpeg(byte[] data, int length) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    /** A master playlist naming one audio-only variant. */
    static String hlsMaster(String mediaUrl) {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:BANDWIDTH=160000,CODECS=\"mp4a.40.34\"\n"
                + mediaUrl + "\n";
    }

    /** A live playlist's segment links hold for this long (their expires parameter), then answer 403. */
    static final int LIVE_TOKEN_SECONDS = 10;

    /**
     * A media playlist of three segments. Live playlists slide with the clock (the media sequence
     * is the number of segments since the epoch); VOD playlists start at 0 and end with ENDLIST.
     */
    static String hlsMedia(String segmentPrefix, boolean live, int vodSegments) {
        long first = live ? System.currentTimeMillis() / 1000L / SEGMENT_SECONDS - 3 : 0;
        int count = live ? 3 : vodSegments;
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        if (!live) {
            text.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        for (long n = first; n < first + count; n++) {
            text.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(segmentPrefix).append(n)
                    .append(live ? ".ts?expires=" + (System.currentTimeMillis() / 1000L + LIVE_TOKEN_SECONDS) : ".ts")
                    .append('\n');
        }
        if (!live) {
            text.append("#EXT-X-ENDLIST\n");
        }
        return text.toString();
    }

    /** A 16x16 PNG in one colour derived from the name. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int at = y * 49 + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[2048];
        int size = deflater.deflate(buffer);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, size));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8),
                (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
