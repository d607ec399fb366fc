// Stand-in for Kotlin's Function0 (kotlin.jvm.functions.Function0), imported here as app.functions.Producer.
package app.functions;

public interface Producer {
    Object invoke();
}
