// Stand-in for AndroidX Arch's ArchTaskExecutor (androidx.arch.core.executor.ArchTaskExecutor), imported
// here as executor.TaskExecutors: the process-wide instance and the executor it delegates to.
package executor;

public class TaskExecutors {
    private static volatile TaskExecutors instance;

    public final MainThreadExecutor delegate = new MainThreadExecutor();

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (TaskExecutors.class) {
                if (instance == null) {
                    instance = new TaskExecutors();
                }
            }
        }
        return instance;
    }
}
