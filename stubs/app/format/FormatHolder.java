// Stand-in for Media3's FormatHolder (androidx.media3.exoplayer.FormatHolder), imported here as
// app.format.FormatHolder; app.input.FormatHolder extends it.
package app.format;

public class FormatHolder {
    public Object drmSession;
    public TrackFormat format;

    public void clear() {
        drmSession = null;
        format = null;
    }
}
