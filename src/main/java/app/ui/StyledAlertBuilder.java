package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Alert builder whose show() passes the dialog's views through TextTranslator.
 */
public final class StyledAlertBuilder extends AlertDialog.Builder {
    public StyledAlertBuilder(Context context) {
        super(context);
    }

    @Override
    public final AlertDialog show() {
        AlertDialog create = super.show();
        // Runs after show() so the dialog's views exist. Any failure leaves the dialog
        // untranslated.
        try {
            Window window = create.getWindow();
            View decorView = window == null ? null : window.getDecorView();
            if (decorView != null) TextTranslator.translateTree(getContext(), decorView);
        } catch (Throwable ignored) {}
        return create;
    }
}
