/*
 * Runnable that performs one UI step for an UpdateChecker, chosen by kind. Kind 0 closes the
 * progress dialog and shows a toast saying the update was not installed. Kind 1 only closes the
 * dialog. Any other kind shows a toast saying the update service is unavailable and leaves any
 * dialog as it is. Each localized call gets an English text and a second-language text, and the
 * checker chooses between them.
 */
package app.ui;

/**
 * Merged runnables.
 */
public final class UpdateDialogTask implements Runnable {
    public final int kind;
    public final UpdateChecker checker;

    public UpdateDialogTask(UpdateChecker checker, int kind) {
        this.kind = kind;
        this.checker = checker;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
                UpdateChecker checker = this.checker;
                try {
                    // Dismiss failures are swallowed and the field is nulled anyway, so a broken
                    // dialog is not kept and later null checks skip it.
                    if (checker.progressDialog != null) checker.progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                checker.progressDialog = null;
                checker.showToast(checker.localized(
                        "The update was not installed. Your data is unchanged. Please try again later.",
                        "Nadogradnja nije instalirana. Vaši podaci nisu promijenjeni. Pokušajte kasnije."));
                break;
            }

        case 1: {
                UpdateChecker checker = this.checker;
                try {
                    // Same dismissal as kind 0, without a message, so the caller reports the
                    // outcome.
                    if (checker.progressDialog != null) checker.progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                checker.progressDialog = null;
                break;
            }

        default:
            UpdateChecker checker = this.checker;
            checker.showToast(checker.localized(
                    "The update service is temporarily unavailable. Please try again later.",
                    "Provjera ažuriranja trenutačno nije dostupna. Pokušajte kasnije."));
            break;
        }
    }
}
