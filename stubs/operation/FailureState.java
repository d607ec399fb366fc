// Stand-in for WorkManager's Operation.State.FAILURE (androidx.work.Operation.State.FAILURE), imported here
// as operation.FailureState; error is the cause of the failure.
package operation;

public class FailureState extends TaskOperation.State {
    public final Throwable error;

    public FailureState(Throwable error) {
        super("FAILURE");
        this.error = error;
    }

    @Override
    public String toString() {
        return "FAILURE (" + error.getMessage() + ")";
    }
}
