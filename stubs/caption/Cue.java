// Stand-in for Media3's Cue, imported here as caption.Cue (see text.Cue).
package caption;

public class Cue extends text.Cue {
    public Cue(CharSequence text) {
        super(text);
    }
}
