// Stand-in for the value-returning Supplier lambdas of Media3's ExoPlayer.Builder, imported here as
// player.ValueSupplier: get() returns the object it was made with (kind says which builder slot it fills).
package player;

public final class ValueSupplier {
    public final Object value;
    public final int kind;

    public ValueSupplier(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public Object get() {
        return value;
    }
}
