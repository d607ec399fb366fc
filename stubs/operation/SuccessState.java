// Stand-in for WorkManager's Operation.State.SUCCESS (androidx.work.Operation.State.SUCCESS), imported here
// as operation.SuccessState.
package operation;

public class SuccessState extends TaskOperation.State {
    public SuccessState() {
        super("SUCCESS");
    }
}
