/*
 * Wraps another media source factory so that items whose key starts with gg-live- and whose MIME
 * type is video/mp2t are returned inside a GatedMediaSource and stored in the caller's map under
 * that key; all other items pass through unchanged.
 */
package app.ui;

import java.util.Map;

import app.audio.mpeg.GatedMediaSource;

public final class CachingDataSourceFactory implements k0.B_2 {

    public final k0.q_2 upstream;

    public final Map cache;

    public CachingDataSourceFactory(k0.q_2 upstream, Map cache) {

        this.upstream = upstream;

        this.cache = cache;
    }

    @Override
    public final k0.B_2 c(d0.v_2 transferListener) {

        // The listener goes to the wrapped factory and this wrapper is returned, so chained calls
        // keep the wrapping.
        upstream.g(transferListener);

        return this;
    }

    @Override
    public final k0.E_2 e(L.D_2 loadResult) {

        k0.E_2 source = upstream.e(loadResult);

        // Live MPEG-TS items get wrapped and remembered by their id
        if (loadResult.a.startsWith("gg-live-") && loadResult.b != null && "video/mp2t".equals(loadResult.b.b)) {

            GatedMediaSource gate = new GatedMediaSource(source);

            cache.put(loadResult.a, gate);

            return gate;
        }

        return source;
    }
}
