// Stand-in for kotlinx.coroutines' CompletedExceptionally (kotlinx.coroutines.CompletedExceptionally),
// referenced here as X3.u_2: a = the cause; handled = whether it was already handled.
package X3;

public class u_2 {
    public final Throwable a;
    public boolean handled;

    public u_2(Throwable cause, boolean handled) {
        this.a = cause;
        this.handled = handled;
    }
}
