// Stand-in for Media3's CueGroup (androidx.media3.common.text.CueGroup), imported here as text.CueGroup; N.c_2
// extends it. The player decodes nothing; its cue group holds the cues of an item's side-loaded subtitles. cues is a Guava ImmutableList
// (j3.E_2 = collect.ImmutableList), as the callers iterate it.
package text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CueGroup {
    public static final CueGroup EMPTY_TIME_ZERO = new CueGroup(Collections.<Cue>emptyList(), 0L);

    public final j3.E_2 cues;
    public final long presentationTimeUs;

    public CueGroup(List<? extends Cue> cues, long presentationTimeUs) {
        this.cues = new j3.E_2(new ArrayList<Cue>(cues).toArray());
        this.presentationTimeUs = presentationTimeUs;
    }
}
