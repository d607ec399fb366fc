// Stand-in for Kotlin's Function1 (kotlin.jvm.functions.Function1), imported here as M3.LineConsumer;
// same type as app.functions.LineConsumer.
package M3;

public interface LineConsumer extends app.functions.LineConsumer {
}
