// Stand-in for a Guava/javax-style supplier (get() with no argument), imported here as util.Supplier.
package util;

public interface Supplier extends java.util.function.Supplier<Object> {
}
