// Stand-in for Media3's ExoPlayerImpl as the first commit's app.player.PlayerEngine (referenced from the same
// package): the player with its analytics collector (eventDispatcher). It sits between app.player.Player and
// L.e_2/U.G_2, so the one player object is a PlayerEngine too.
package app.player;

public abstract class PlayerEngine extends Player {
    public final app.player.events.EventDispatcher eventDispatcher = new app.player.events.EventDispatcher();

    protected PlayerEngine(player.PlayerBuilder builder) {
        super(builder);
        eventDispatcher.setPlayer(this);
    }

    public final L.X_2 currentTimeline() {
        return getTimeline();
    }
}
