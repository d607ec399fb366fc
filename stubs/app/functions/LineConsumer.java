// Stand-in for Kotlin's Function1 (kotlin.jvm.functions.Function1), imported here as app.functions.LineConsumer.
package app.functions;

public interface LineConsumer {
    Object invoke(Object value);
}
