// Stand-in for Media3's DecoderCounters, referenced here as U.f (see app.player.BufferStats).
package U;

public class f extends app.player.BufferStats {
}
