// Stand-in for Kotlin's Function0 (kotlin.jvm.functions.Function0) as a lazy initializer, imported
// here as app.functions.Initializer.
package app.functions;

public interface Initializer {
    Object invoke();
}
