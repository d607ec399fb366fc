// Stand-in for Kotlin's Function1 (kotlin.jvm.functions.Function1), imported here as app.settings.LineConsumer;
// same type as app.functions.LineConsumer.
package app.settings;

public interface LineConsumer extends app.functions.LineConsumer {
}
