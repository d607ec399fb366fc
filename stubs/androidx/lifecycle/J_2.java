// Stand-in for an AndroidX ViewModel built by a factory (CallbackAdapter.kt's i(), `J_2()`),
// imported here as androidx.lifecycle.J_2.
package androidx.lifecycle;

public class J_2 extends N_2 {
    public J_2() {
    }
}
