/*
 * Function0 that defers a call to one of eight static ph0 methods, each taking the stored
 * XmlPullParser and ph0 handler. Mode 0 calls g, 1 h, 2 c, 3 d, 4 f, 5 a and 6 b, and any other
 * value calls e.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import com.inmobi.media.ph0;

import org.xmlpull.v1.XmlPullParser;

public final class XmlParserSupplier implements Function0 {
    public final int mode;
    public final XmlPullParser parser;
    public final ph0 handler;

    public XmlParserSupplier(XmlPullParser parser, ph0 handler, int mode) {
        this.mode = mode;
        this.parser = parser;
        this.handler = handler;
    }

    /**
     * The constructor stores only references, so the chosen method sees the parser's position at
     * the time invoke is called, not its position at construction.
     */
    public final Object invoke() {
        switch (mode) {
            case 0:
                return ph0.g(parser, handler);
            case 1:
                return ph0.h(parser, handler);
            case 2:
                return ph0.c(parser, handler);
            case 3:
                return ph0.d(parser, handler);
            case 4:
                return ph0.f(parser, handler);
            case 5:
                return ph0.a(parser, handler);
            case 6:
                return ph0.b(parser, handler);
            default:
                return ph0.e(parser, handler);
        }
    }
}
