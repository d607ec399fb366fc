// Stand-in for Media3's Cue (androidx.media3.common.text.Cue), imported here as text.Cue; caption.Cue and N.b_2
// extend it.
package text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
