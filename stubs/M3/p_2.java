// Stand-in for Kotlin's Function2 (kotlin.jvm.functions.Function2), referenced here as M3.p_2; same
// type as app.functions.SuspendBlock.
package M3;

public interface p_2 extends app.functions.SuspendBlock {
}
