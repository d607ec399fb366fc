// Stand-in for Media3's DefaultRenderersFactory (androidx.media3.exoplayer.DefaultRenderersFactory), imported here
// as app.player.BaseRenderersFactory. appendRenderers is buildAudioRenderers: the base adds no renderers of its
// own (nothing is decoded); subclasses append theirs. The player calls createRenderers once when it is built.
package app.player;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class BaseRenderersFactory {
    public final Context context;
    public int extensionRendererMode;
    public boolean fallbackEnabled;
    public app.codec.CodecSelector codecSelector = new app.codec.CodecSelector();

    public BaseRenderersFactory(Context context) {
        this.context = context;
    }

    public void appendRenderers(Context context, int extensionRendererMode, app.codec.CodecSelector codecSelector,
                                boolean enableDecoderFallback, app.tasks.TranslateTask audioSink, Handler eventHandler,
                                RendererEventListener eventListener, ArrayList renderers) {
    }

    public Object[] createRenderers(Handler eventHandler, RendererEventListener eventListener) {
        ArrayList renderers = new ArrayList();
        appendRenderers(context, extensionRendererMode, codecSelector, fallbackEnabled,
                new app.tasks.TranslateTask(), eventHandler, eventListener, renderers);
        return renderers.toArray();
    }
}
