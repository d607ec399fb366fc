// Stand-in for AndroidX Lifecycle's ViewModelInitializer (androidx.lifecycle.viewmodel.ViewModelInitializer),
// imported here as viewmodel.ModelInitializer: the view model class it can create, and the function that creates it.
package viewmodel;

public class ModelInitializer {
    public final Class<?> modelClass;
    public final kotlin.jvm.functions.Function1<FactoryExtras, androidx.lifecycle.N_2> initializer;

    public ModelInitializer(Class<?> modelClass, kotlin.jvm.functions.Function1<FactoryExtras, androidx.lifecycle.N_2> initializer) {
        this.modelClass = modelClass;
        this.initializer = initializer;
    }
}
