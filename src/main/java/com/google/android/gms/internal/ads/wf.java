package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * State of the channel logo shown while a stream loads (MainActivity.channelLogo). d is the load
 * epoch the logo belongs to and e the ImageView showing it. When that load renders its first frame
 * the logo stays for b ms (posted on handler c) and b() then hides it. a is the generation: b()
 * moves it on, so tasks still pending for the same logo do nothing.
 */
public final class wf {
    public int a;
    public final long b;
    public final Object c;
    public int d;
    public Object e;

    public wf(Handler handler, long delayMs) {
        this.c = handler;
        this.b = delayMs;
    }

    /** Hides the logo once the stream is on screen. */
    public final void b() {
        a++;
        ImageView view = (ImageView) e;
        if (view != null) view.setVisibility(View.GONE);
    }
}
