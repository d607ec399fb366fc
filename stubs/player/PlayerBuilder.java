// Stand-in for Media3's ExoPlayer.Builder (androidx.media3.exoplayer.ExoPlayer.Builder), imported here as
// player.PlayerBuilder; U.q_2 extends it. It keeps what the app hands it; build() makes the player, which asks
// the renderers factory for its renderers once.
package player;

import android.content.Context;
import android.os.Looper;

public class PlayerBuilder {
    public final Context context;
    public app.player.BaseRenderersFactory renderersFactory;
    public ValueSupplier loadControlSupplier;
    public Object mediaSourceFactory;
    public Object trackSelector;
    public Object bandwidthMeter;
    /** A DataSource.Factory (R.g_2) for the player's loads, when the app sets one. */
    public Object dataSourceFactory;
    public Looper looper = Looper.getMainLooper();
    public boolean built;

    public PlayerBuilder(Context context) {
        this(context, new app.player.BaseRenderersFactory(context));
    }

    public PlayerBuilder(Context context, app.player.BaseRenderersFactory renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
    }

    public PlayerBuilder setMediaSourceFactory(Object factory) {
        check();
        this.mediaSourceFactory = factory;
        return this;
    }

    public PlayerBuilder setTrackSelector(Object trackSelector) {
        check();
        this.trackSelector = trackSelector;
        return this;
    }

    public PlayerBuilder setLoadControl(Object loadControl) {
        check();
        this.loadControlSupplier = new ValueSupplier(loadControl, 2);
        return this;
    }

    public PlayerBuilder setBandwidthMeter(Object bandwidthMeter) {
        check();
        this.bandwidthMeter = bandwidthMeter;
        return this;
    }

    public PlayerBuilder setDataSourceFactory(Object dataSourceFactory) {
        check();
        this.dataSourceFactory = dataSourceFactory;
        return this;
    }

    private void check() {
        if (built) {
            throw new IllegalStateException("build() already called");
        }
    }

    public U.G_2 build() {
        check();
        built = true;
        return new U.G_2(this);
    }
}
