/*
 * Wraps one of two static calls as a Function0 so it can be passed where a no-argument function is
 * expected. Each constructor fixes kind and stores its arguments, and invoke() makes the matching
 * call and returns its result.
 */
package app.tasks2;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.controllers.PublisherCallbacks;
import com.inmobi.media.ph0;

import kotlin.jvm.functions.Function0;

import org.xmlpull.v1.XmlPullParser;

public final class ResultTask implements Function0 {

    public final boolean flag;
    public final Object first;
    public final Object second;
    /**
     * Set only by the two constructors, to 0 or 1; invoke() treats any value other than 0 as the
     * parser call.
     */
    public final int kind;

    public ResultTask(InMobiBanner banner, PublisherCallbacks callbacks, boolean flag) {
        this.kind = 0;
        this.first = banner;
        this.second = callbacks;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                PublisherCallbacks callbacks = (PublisherCallbacks) this.second;
                boolean bannerFlag = this.flag;
                return InMobiBanner.a((InMobiBanner) this.first, callbacks, bannerFlag);
            default:
                boolean parserFlag = this.flag;
                Object obj = this.second;
                return ph0.a((XmlPullParser) this.first, parserFlag, (ph0) obj);
        }
    }

    public ResultTask(XmlPullParser parser, boolean flag, ph0 handler) {
        this.kind = 1;
        this.first = parser;
        this.flag = flag;
        this.second = handler;
    }
}
