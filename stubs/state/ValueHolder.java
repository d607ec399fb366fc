// Stand-in for Kotlin's Ref.ObjectRef (kotlin.jvm.internal.Ref.ObjectRef), imported here as
// state.ValueHolder: a mutable box captured by a lambda.
package state;

public class ValueHolder {
    public Object value;

    public ValueHolder() {
    }
}
