// Stand-in for kotlinx.coroutines' DispatchException (kotlinx.coroutines.DispatchException), referenced
// here as X3.I: a = the exception thrown by the dispatcher.
package X3;

public class I extends Exception {
    public final Throwable a;

    public I(Throwable cause) {
        super(cause);
        this.a = cause;
    }
}
