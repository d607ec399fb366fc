// Stand-in for a Dagger-generated factory of the ads SDK, imported here as app.metadata.wikidata.KeyedFactory:
// a provider, picked by key, that supplies what its source provides.
package app.metadata.wikidata;

import inject.Provider;

public class KeyedFactory implements Provider {
    public final Provider source;
    public final int key;

    public KeyedFactory(Provider source, int key) {
        this.source = source;
        this.key = key;
    }

    @Override
    public Object zza_3() {
        return source.zza_3();
    }
}
