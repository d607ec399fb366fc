// Stand-in for Media3's SampleStream (androidx.media3.exoplayer.source.SampleStream), imported here as
// app.source.SampleStream. readData returns -5 (format read), -4 (buffer read) or -3 (nothing read).
package app.source;

public interface SampleStream {
    boolean isReady();

    void maybeThrowError();

    int readData(app.format.FormatHolder formatHolder, app.decoder.DecoderInputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
