// Stand-in for an InMobi SDK internal class (obfuscated com.inmobi.media.ph0), reached only from
// the first-commit copies of InMobi code (app.dispatch2 lambdas and the InMobi kinds of the app's
// dispatch classes). There is no ad network here: nothing is loaded or shown; the helpers below
// do nothing, touch and key helpers consume nothing (false), value helpers give null.
package com.inmobi.media;

import org.xmlpull.v1.XmlPullParser;

public class ph0 {
    public static Object g(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object h(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object c(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object d(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object f(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object a(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object b(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object e(XmlPullParser parser, ph0 handler) {
        return null;
    }

    public static Object a(XmlPullParser parser, boolean flag, ph0 handler) {
        return null;
    }
}
