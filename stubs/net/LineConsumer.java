// Stand-in for Kotlin's Function1 (kotlin.jvm.functions.Function1), imported here as net.LineConsumer;
// same type as app.functions.LineConsumer.
package net;

public interface LineConsumer extends app.functions.LineConsumer {
}
