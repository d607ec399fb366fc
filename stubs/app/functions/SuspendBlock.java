// Stand-in for Kotlin's Function2 (kotlin.jvm.functions.Function2, the shape of a suspend block taking one
// argument plus its continuation), imported here as app.functions.SuspendBlock.
package app.functions;

public interface SuspendBlock {
    Object invoke(Object first, Object second);
}
