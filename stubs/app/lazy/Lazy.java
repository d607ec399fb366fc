// Stand-in for Kotlin's Lazy (kotlin.Lazy), imported here as app.lazy.Lazy: a value computed on first use.
package app.lazy;

public interface Lazy {
    Object getValue();
}
