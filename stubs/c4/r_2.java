// Stand-in for kotlinx.coroutines' ScopeCoroutine (kotlinx.coroutines.internal.ScopeCoroutine),
// referenced here as c4.r_2: N = resumeWith, O = makeCompletingOnce (records the final state and
// returns it), d0 = the hook run after an undispatched completion.
package c4;

public class r_2 {
    private Object state;
    private boolean completed;

    public r_2() {
    }

    public void N(Object result) {
        O(result);
    }

    public Object O(Object proposedUpdate) {
        if (completed) {
            throw new IllegalStateException("Job " + this + " is already complete, but is being completed with " + proposedUpdate);
        }
        completed = true;
        state = proposedUpdate;
        return proposedUpdate;
    }

    public void d0() {
    }
}
