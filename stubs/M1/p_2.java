// Stand-in for Kotlin's startCoroutineUninterceptedOrReturn helper
// (kotlin.coroutines.intrinsics.IntrinsicsKt), referenced here as M1.p_2: u runs block with the
// receiver and completion and returns its result.
package M1;

public final class p_2 {
    private p_2() {
    }

    public static Object u(kotlin.jvm.functions.Function2 block, Object receiver, Object completion) {
        if (block == null) {
            throw new NullPointerException("block");
        }
        return block.invoke(receiver, completion);
    }
}
