// Stand-in for Media3's SeekParameters (androidx.media3.exoplayer.SeekParameters), imported here as
// app.player.SeekParameters.
package app.player;

public class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters(0, 0);
    public static final SeekParameters DEFAULT = EXACT;

    public final long toleranceBeforeUs;
    public final long toleranceAfterUs;

    /**
     * Negative tolerances are accepted here, unlike Media3, which rejects them.
     */
    public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }
}
