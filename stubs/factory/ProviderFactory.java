// Stand-in for a Google Mobile Ads provider built from several injected parts (com.google.android.gms
// .internal.ads, obfuscated), imported here as factory.ProviderFactory.
package factory;

import inject.Provider;
import model.MultiHolder;

public class ProviderFactory implements Provider {
    public final MultiHolder parts;

    public ProviderFactory(MultiHolder parts) {
        this.parts = parts;
    }

    /** What the ads code builds from these parts is not visible in the decompiled code. */
    @Override
    public Object zza_3() {
        throw new UnsupportedOperationException("the ads product of ProviderFactory is not known");
    }
}
