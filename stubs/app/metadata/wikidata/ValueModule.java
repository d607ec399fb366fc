// Stand-in for a Dagger module of the ads SDK that supplies one value, imported here as
// app.metadata.wikidata.ValueModule.
package app.metadata.wikidata;

public class ValueModule {
    public final Object value;

    public ValueModule(Object value) {
        this.value = value;
    }
}
