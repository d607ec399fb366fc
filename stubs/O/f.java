// Stand-in for Media3's Consumer (androidx.media3.common.util.Consumer), referenced here as O.f; same type as
// app.dispatch.SegmentConsumer.
package O;

public interface f extends app.dispatch.SegmentConsumer {
}
