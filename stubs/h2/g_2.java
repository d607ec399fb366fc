// Stand-in for Google datatransport's event metadata entry in the store, shrunk to h2.g_2:
// a = name, b = value.
package h2;

public final class g_2 {
    public final String a;
    public final String b;

    public g_2(String name, String value) {
        this.a = name;
        this.b = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof g_2 && a.equals(((g_2) other).a) && java.util.Objects.equals(b, ((g_2) other).b);
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + (b == null ? 0 : b.hashCode());
    }
}
