/*
 * Applies a resolved subtitle path later, as a Runnable, but only if the user is still on the same
 * channel and the same subtitle request. With autoplay it plays the channel with the subtitle in
 * fullscreen; otherwise it applies the subtitle to the current playback.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class DeferredSwitchTask implements Runnable {
    public final androidx.fragment.app.a_2 holder;
    public final Channel channel;
    public final int index;
    public final String path;
    public final boolean autoplay;

    @Override
    public final void run() {
        androidx.fragment.app.a_2 context = this.holder;
        Channel channel = this.channel;
        int index = this.index;
        String url = this.path;
        boolean auto = this.autoplay;
        MainActivity main = (MainActivity) context.e;
        // The result is dropped if the channel changed or a newer subtitle request replaced this
        // index in the meantime.
        if (main.currentChannel != channel || index != main.subtitleRequestId) {
            return;
        }
        main = (MainActivity) context.e;
        main.subtitlePath = url;
        // With autoplay, ensurePlayer runs before the subtitle is loaded and played, and
        // fullscreen is entered last.
        if (auto) {
            main.ensurePlayer();
            ((MainActivity) context.e).loadSubtitle(url, channel, index);
            ((MainActivity) context.e).playWithSubtitle(channel);
            ((MainActivity) context.e).enterFullscreen();
            return;
        }
        MainActivity.applySubtitle(main, url);
    }

    public DeferredSwitchTask(androidx.fragment.app.a_2 context, Channel channel, int index, String str, boolean auto) {
        this.holder = context;
        this.channel = channel;
        this.index = index;
        this.path = str;
        this.autoplay = auto;
    }
}
