// Stand-in for Google datatransport's TransportBackend (backends.Backend), as the scheduler looks
// it up by name (app.player.TaggedRunnable kind 6).
package backends;

public interface Backend {
}
