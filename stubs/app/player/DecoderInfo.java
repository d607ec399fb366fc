// Stand-in for Media3's DecoderReuseEvaluation (androidx.media3.exoplayer.DecoderReuseEvaluation), imported here as
// app.player.DecoderInfo. result 0 = REUSE_RESULT_NO.
package app.player;

public class DecoderInfo {
    public final String decoderName;
    public final app.format.TrackFormat oldFormat;
    public final app.format.TrackFormat newFormat;
    public final int result;
    public final int discardReasons;

    public DecoderInfo(String decoderName, app.format.TrackFormat oldFormat, app.format.TrackFormat newFormat,
                       int result, int discardReasons) {
        this.decoderName = decoderName;
        this.oldFormat = oldFormat;
        this.newFormat = newFormat;
        this.result = result;
        this.discardReasons = discardReasons;
    }
}
