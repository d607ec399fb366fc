// Stand-in for an ExoPlayerImpl listener-event lambda, referenced here as U.y_2(kind, value): kind 0 tells
// Player.Listener (L.P_2) listeners that shuffle mode changed to value.
package U;

public class y_2 implements O.n_2.Event {
    public final int kind;
    public final boolean value;

    public y_2(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void invoke(Object listener) {
        if (kind == 0 && listener instanceof L.P_2) {
            ((L.P_2) listener).onShuffleModeEnabledChanged(value);
        }
    }
}
