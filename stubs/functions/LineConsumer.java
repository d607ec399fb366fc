// Stand-in for Kotlin's Function1 (kotlin.jvm.functions.Function1), imported here as functions.LineConsumer;
// same type as app.functions.LineConsumer.
package functions;

public interface LineConsumer extends app.functions.LineConsumer {
}
