// Stand-in for a context-bound component that Media3's ExoPlayer.Builder creates through its supplier
// (app.player.ContextServiceProvider kind 1), imported here as app.player.ContextComponent.
package app.player;

import android.content.Context;

public class ContextComponent {
    public final Context context;

    public ContextComponent(Context context) {
        this.context = context;
    }
}
