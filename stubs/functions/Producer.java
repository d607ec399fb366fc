// Stand-in for Kotlin's Function0 (kotlin.jvm.functions.Function0), imported here as functions.Producer;
// same type as app.functions.Producer.
package functions;

public interface Producer extends app.functions.Producer {
}
