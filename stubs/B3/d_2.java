// Stand-in for Media3's CueEncoder (androidx.media3.extractor.text.CueEncoder), referenced here as B3.d_2: g(durationUs,
// cues) turns the cues into the bytes of one sample (duration, cue count, then each cue's text as UTF).
package B3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public final class d_2 {
    private d_2() {
    }

    public static byte[] g(long durationUs, List cues) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(durationUs);
            out.writeInt(cues.size());
            for (Object cue : cues) {
                CharSequence text = ((text.Cue) cue).text;
                out.writeUTF(text == null ? "" : text.toString());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
