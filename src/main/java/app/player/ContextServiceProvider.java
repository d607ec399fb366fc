/*
 * Supplies a context-bound object whose type depends on kind. Kinds 0 to 3 build a new object on
 * every get() call. Any higher kind returns one shared SessionState. That instance is created
 * lazily on the first call and reused by every later call.
 */
package app.player;

import android.content.Context;

import java.util.HashMap;

import app.media.Closeables;
import extractor.MediaExtractor;
import selection.PlayerTrackControl;
import session.SessionState;
import source.ExtractorSourceFactory;
import util.Supplier;

public final class ContextServiceProvider implements Supplier {
    public final int kind;
    public final Context context;

    @Override
    public final Object get() {

        switch (kind) {
            case 0:
                return Closeables.create(this.context);
            case 1:
                Context context3 = this.context;
                return new ContextComponent(context3);
            case 2:
                MediaExtractor extractor = new MediaExtractor();
                ExtractorSourceFactory factory = new ExtractorSourceFactory(this.context, extractor);
                return factory;
            case 3:
                Context context4 = this.context;
                return new PlayerTrackControl(context4);
            default: {
                Context context5 = this.context;
                // The null check sits inside the class lock, so two threads calling get() at once
                // cannot both create an instance.
                synchronized (SessionState.class) {
                    if (SessionState.instance == null) {
                        // The application context is used so the shared instance does not keep the
                        // caller's context alive.
                        Context applicationContext = context5.getApplicationContext();
                        HashMap map = new HashMap(8);
                        // Eight entries go in: key 0 maps to 1000000, and each of the other seven
                        // keys maps to Long.MIN_VALUE + 1.
                        map.put(0, 1000000L);
                        map.put(2, -9223372036854775807L);
                        map.put(3, -9223372036854775807L);
                        map.put(4, -9223372036854775807L);
                        map.put(5, -9223372036854775807L);
                        map.put(10, -9223372036854775807L);
                        map.put(9, -9223372036854775807L);
                        map.put(7, -9223372036854775807L);
                        SessionState.instance = new SessionState(applicationContext, map);
                    }
                    return SessionState.instance;
                }
            }
        }
    }

    public ContextServiceProvider(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
