// Stand-in for Media3's FlagSet.Builder (androidx.media3.common.FlagSet.Builder), imported here as
// media.FlagsBuilder: add sets one flag.
package media;

import java.util.BitSet;

public class FlagsBuilder {
    private final BitSet flags = new BitSet();

    public FlagsBuilder() {
    }

    public FlagsBuilder add(int flag) {
        flags.set(flag);
        return this;
    }
}
