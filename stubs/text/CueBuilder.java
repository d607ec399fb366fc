// Stand-in for Media3's Cue.Builder (androidx.media3.common.text.Cue.Builder), imported here as
// text.CueBuilder.
package text;

public class CueBuilder {
    public CharSequence text;

    public CueBuilder() {
    }

    public Cue build() {
        return new Cue(text);
    }
}
