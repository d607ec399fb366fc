// Stand-in for Media3's CueGroup (androidx.media3.common.text.CueGroup), imported here as text.CueGroup; N.c_2
// extends it. The player decodes nothing, so its cue group stays empty.
package text;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CueGroup {
    public static final CueGroup EMPTY_TIME_ZERO = new CueGroup(ImmutableList.<Cue>of(), 0L);

    public final ImmutableList<Cue> cues;
    public final long presentationTimeUs;

    public CueGroup(List<? extends Cue> cues, long presentationTimeUs) {
        this.cues = ImmutableList.copyOf(cues);
        this.presentationTimeUs = presentationTimeUs;
    }
}
