// Stand-in for AndroidX Lifecycle's ViewModelInitializer (androidx.lifecycle.viewmodel.ViewModelInitializer),
// imported here as viewmodel.ModelInitializer: the view model class it can create.
package viewmodel;

public class ModelInitializer {
    public final Class<?> modelClass;

    public ModelInitializer(Class<?> modelClass) {
        this.modelClass = modelClass;
    }
}
