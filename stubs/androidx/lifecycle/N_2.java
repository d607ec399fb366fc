// Stand-in for AndroidX's ViewModel (androidx.lifecycle.ViewModel), imported here as androidx.lifecycle.N_2.
package androidx.lifecycle;

public abstract class N_2 {
}
