// Stand-in for Media3's DecoderReuseEvaluation, referenced here as U.g_2 (d = the decoder name); see
// app.player.DecoderInfo.
package U;

public class g_2 extends app.player.DecoderInfo {
    public final String d;

    public g_2(String decoderName, app.format.TrackFormat oldFormat, app.format.TrackFormat newFormat, int result,
               int discardReasons) {
        super(decoderName, oldFormat, newFormat, result, discardReasons);
        this.d = decoderName;
    }
}
