// Stand-in for Media3's Consumer (androidx.media3.common.util.Consumer), imported here as
// app.dispatch.SegmentConsumer.
package app.dispatch;

public interface SegmentConsumer {
    void accept(Object value);
}
