package app.dispatch2;

import android.view.View;
import android.widget.EditText;

/**
 * Shortcut button of the add-playlist forms: puts its text into the field at the cursor (over a
 * selection), leaves the cursor after it and gives the field focus. The M3U form uses kind 2.
 */
public final class TextInsertListener implements View.OnClickListener {
    public final int kind;
    public final EditText field;
    public final String text;

    public TextInsertListener(int kind, EditText field, String text) {
        this.kind = kind;
        this.field = field;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
        int end = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
        if (field.getText() == null) {
            field.setText(text);
            field.setSelection(field.length());
        } else {
            field.getText().replace(start, end, text);
            field.setSelection(Math.min(field.length(), start + text.length()));
        }
        field.requestFocus();
    }
}
