// Stand-in for Kotlin's Function0 (kotlin.jvm.functions.Function0), imported here as functions.Invokable;
// same type as app.functions.Producer.
package functions;

public interface Invokable extends app.functions.Producer {
}
