/*
 * Holds one zzp in a public final field, as a zzbb subclass that adds no behaviour.
 */
package billing.callback;

import com.google.android.gms.internal.play_billing.zzbb;
import com.google.android.gms.internal.play_billing.zzp;

public final class CallbackHolder extends zzbb {

    public final zzp delegate;

    public CallbackHolder(zzp delegate) {
        this.delegate = delegate;
    }
}
