// Stand-in for WorkManager's Operation (androidx.work.Operation), imported here as operation.TaskOperation.
// State stands for Operation.State; INITIAL_STATE is the in-progress state an operation starts in.
package operation;

public interface TaskOperation {
    State INITIAL_STATE = new State("IN_PROGRESS");

    class State {
        public final String name;

        public State(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
