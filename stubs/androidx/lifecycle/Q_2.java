// Stand-in for AndroidX's ViewModelProvider.Factory (androidx.lifecycle.ViewModelProvider.Factory),
// imported here as androidx.lifecycle.Q_2. Its create method, i(Class, CreationExtras) in
// CallbackAdapter.kt, takes a CreationExtras declared outside these stand-ins and is not declared here.
package androidx.lifecycle;

public interface Q_2 {
}
