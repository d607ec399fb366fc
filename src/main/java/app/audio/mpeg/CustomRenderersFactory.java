/*
 * Renderers factory that keeps every renderer the base factory appends and then adds one
 * MpegAudioRenderer after them.
 */
package app.audio.mpeg;

import app.codec.CodecSelector;
import app.player.BaseRenderersFactory;
import app.player.RendererEventListener;

import app.tasks.TranslateTask;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public final class CustomRenderersFactory extends BaseRenderersFactory {
    public CustomRenderersFactory(Context context) {
        super(context);
    }

    @Override
    public final void appendRenderers(Context context, int rendererMode, CodecSelector codecSelector, boolean enableFallback, TranslateTask translateTask, Handler handler, RendererEventListener eventListener, ArrayList renderers) {
        super.appendRenderers(context, rendererMode, codecSelector, enableFallback, translateTask, handler, eventListener, renderers);
        // Added last, after the base renderers, and given the same handler, event listener and
        // translate task the base factory received.
        renderers.add(new MpegAudioRenderer(handler, eventListener, translateTask));
    }
}
