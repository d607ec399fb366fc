// Stand-in for Media3's ExoPlayer.Builder, referenced here as U.q_2 (a = build).
package U;

import android.content.Context;

public class q_2 extends player.PlayerBuilder {
    public q_2(Context context) {
        super(context);
    }

    public G_2 a() {
        return build();
    }
}
