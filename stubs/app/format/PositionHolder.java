// Stand-in for Media3's PositionHolder (androidx.media3.extractor.PositionHolder), imported here as
// app.format.PositionHolder: where an extractor asks the next read to start.
package app.format;

public class PositionHolder {
    public long position;
}
