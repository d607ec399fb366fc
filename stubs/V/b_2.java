// Stand-in for Media3's AnalyticsListener (androidx.media3.exoplayer.analytics.AnalyticsListener) under its
// obfuscated method names, referenced here as V.b_2 (app.ui.PlayerEventForwarder implements it). The first commit's
// app.player.events.PlayerEventListener is the same listener with descriptive names; the event time (V.a_2) is the
// first commit's app.player.events.EventTime. h = dropped frames, j = video input format changed, e = rendered first
// frame, b / l = the video decoder counters when enabled / disabled, a = a decoder or session name, i / k = event
// time only, d = decoder initialized with its format.
package V;

import app.player.events.EventTime;

public interface b_2 {
    void h(int frames, long elapsedMs, EventTime eventTime);

    void j(EventTime eventTime, L.q_2 format);

    void e();

    void b(EventTime eventTime, U.f counters);

    void a(String name);

    void i(EventTime eventTime);

    void d(L.q_2 format, U.g_2 decoderInfo);

    void l(EventTime eventTime, U.f counters);

    void k(EventTime eventTime);
}
