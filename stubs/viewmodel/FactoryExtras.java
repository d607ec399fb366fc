// Stand-in for AndroidX Lifecycle's CreationExtras (androidx.lifecycle.viewmodel.CreationExtras), imported
// here as viewmodel.FactoryExtras; the code only passes it on.
package viewmodel;

public abstract class FactoryExtras {
}
