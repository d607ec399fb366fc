// Stand-in for UMP's internal form builder (com.google.android.gms.internal.consent_sdk.zzay):
// a(source) sets the form source, b() checks it, d() builds the form (zzbe).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zzay {
    private final Context context;
    private zzbs source;

    zzay(Context context) {
        this.context = context;
    }

    public zzay a(zzbs formSource) {
        this.source = formSource;
        return this;
    }

    public zzay b() {
        if (source == null) {
            throw new IllegalStateException("No form source.");
        }
        return this;
    }

    public zzbe d() {
        return new zzbe(context, source);
    }
}
