// Stand-in for Media3's TrackGroup (androidx.media3.common.TrackGroup), referenced here as media.TrackGroup;
// L.Y_2 extends it.
package media;

import app.format.MimeTypeUtil;
import app.format.TrackFormat;

public class TrackGroup {
    public final String id;
    public final int length;
    /** C.TRACK_TYPE_*: 1 audio, 2 video, 3 text, -1 unknown. */
    public final int type;
    /** Same value as type, under its obfuscated name (TrackSelectionTask, DialogClickListener). */
    public final int c;
    public final TrackFormat[] formats;

    public TrackGroup(String id, TrackFormat... formats) {
        this.id = id == null ? "" : id;
        this.formats = formats;
        this.length = formats.length;
        String mime = formats.length > 0 ? formats[0].sampleMimeType : null;
        this.type = MimeTypeUtil.isAudio(mime) ? 1 : MimeTypeUtil.isVideo(mime) ? 2
                : MimeTypeUtil.isSubtitle(mime) ? 3 : -1;
        this.c = this.type;
    }

    public TrackFormat getFormat(int index) {
        return formats[index];
    }
}
