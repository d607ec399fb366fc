// Stand-in for Media3's CueGroup, referenced here as N.c_2 (a = cues).
package N;

import java.util.List;

public class c_2 extends text.CueGroup {
    public final j3.E_2 a;

    public c_2(List<? extends text.Cue> cues, long presentationTimeUs) {
        super(cues, presentationTimeUs);
        this.a = this.cues;
    }
}
