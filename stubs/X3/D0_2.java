// Stand-in for kotlinx.coroutines' TimeoutCancellationException
// (kotlinx.coroutines.TimeoutCancellationException), referenced here as X3.D0_2: a = the coroutine
// that timed out.
package X3;

import java.util.concurrent.CancellationException;

public class D0_2 extends CancellationException {
    public final transient Object a;

    public D0_2(String message, Object coroutine) {
        super(message);
        this.a = coroutine;
    }
}
