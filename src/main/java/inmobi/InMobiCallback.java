/*
 * Kotlin Function1 that passes its argument, cast to String, together with the stored Context to
 * one of two static InMobiSdk methods chosen by kind, and returns that method's result.
 */
package inmobi;

import kotlin.jvm.functions.Function1;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

public final class InMobiCallback implements Function1 {
    public final int kind;

    public final Context context;

    public InMobiCallback(Context ctx, int kind) {
        this.kind = kind;
        this.context = ctx;
    }

    @Override
    public Object invoke(Object line) {
        switch (kind) {
            case 0: return InMobiSdk.b(context, (String) line);
            default: return InMobiSdk.a(context, (String) line);
        }
    }
}
