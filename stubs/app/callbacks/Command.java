// Stand-in for a Media3 analytics event lambda, imported here as app.callbacks.Command(kind): sent as event 1033.
// The analytics listeners of this app (app.player.events.PlayerEventListener) have no callback for it, so
// delivering it calls nothing.
package app.callbacks;

public class Command implements O.k_2 {
    public final int kind;

    public Command(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
    }
}
