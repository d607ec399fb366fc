// Stand-in for AndroidX's ViewModelProvider.Factory (androidx.lifecycle.ViewModelProvider.Factory),
// imported here as androidx.lifecycle.Q_2: i = create(Class, CreationExtras).
package androidx.lifecycle;

public interface Q_2 {
    N_2 i(Class<?> modelClass, viewmodel.FactoryExtras extras);
}
