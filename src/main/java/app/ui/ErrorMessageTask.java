/*
 * Runnable that shows an error toast on the given activity. It picks one of two message prefixes
 * by task id and appends the exception's message.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class ErrorMessageTask implements Runnable {

    public final int taskId;
    public final MainActivity activity;
    public final Exception error;

    public ErrorMessageTask(MainActivity activity, Exception error, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        Throwable ex = error;
        final MainActivity act = activity;
        // Only id 0 selects the first prefix; every other id falls to the default one. If the
        // exception carries no message, getMessage returns null and the toast reads "null" after
        // the prefix.
        switch (taskId) {
            case 0: {
                String[] table = MainActivity.stringTable;
                act.showToast("Vraćanje nije uspjelo: " + ex.getMessage());
                break;
            }
            default: {
                String[] table = MainActivity.stringTable;
                act.showToast("JSON nije obrađen: " + ex.getMessage());
            }
        }
    }
}
