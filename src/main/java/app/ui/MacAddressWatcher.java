/*
 * Reformats an EditText as a MAC address while the user types: it keeps at most 12 hex digits,
 * uppercases them and inserts a colon between pairs. The two one-element boolean arrays are flags
 * shared with whoever created the watcher. beforeTextChanged records whether the edit removed
 * text, and afterTextChanged uses busy to ignore the change event that its own setText causes.
 */
package app.ui;

import java.util.Locale;

public final class MacAddressWatcher implements android.text.TextWatcher {
    public final boolean[] deleting;
    public final boolean[] busy;
    public final android.widget.EditText input;

    public MacAddressWatcher(boolean[] deleting, boolean[] busy, android.widget.EditText editText) {
        this.deleting = deleting;
        this.busy = busy;
        this.input = editText;
    }

    @Override
    public final void afterTextChanged(android.text.Editable editable) {
        android.widget.EditText editText = this.input;
        boolean[] busy = this.busy;
        if (busy[0]) {
            return;
        }
        busy[0] = true;
        try {
            int selectionStart = editText.getSelectionStart();
            // Example: aab-bc becomes AABBC, which is formatted as AA:BB:C; digits beyond the
            // twelfth are cut off.
            String hex = editable.toString().toUpperCase(Locale.US).replaceAll("[^0-9A-F]", "");
            if (hex.length() > 12) {
                hex = hex.substring(0, 12);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hex.length(); i++) {
                if (i > 0 && i % 2 == 0) {
                    sb.append(':');
                }
                sb.append(hex.charAt(i));
            }
            // A trailing colon follows a complete pair while typing, so AABB shows AA:BB:. It is
            // left off at 12 digits and while deleting, which lets the user erase a colon.
            if (!this.deleting[0] && hex.length() > 0 && hex.length() < 12 && hex.length() % 2 == 0) {
                sb.append(':');
            }
            String formatted = sb.toString();
            if (!formatted.equals(editable.toString())) {
                editText.setText(formatted);
                // The cursor shifts by the change in length. AABB with the cursor at 4 becomes
                // AA:BB:, and the cursor lands at 6-4+4=6, clamped to the text.
                editText.setSelection(Math.min(formatted.length(), Math.max(0, (formatted.length() - editable.length()) + selectionStart)));
            }
        } catch (Exception ignored) {
        }
        // Both flags are reset after every pass, including one that threw.
        this.deleting[0] = false;
        this.busy[0] = false;
    }

    @Override
    public final void beforeTextChanged(java.lang.CharSequence charSequence, int start, int count, int after) {
        this.deleting[0] = count > after;
    }

    @Override
    public final void onTextChanged(java.lang.CharSequence charSequence, int start, int before, int count) {
    }
}
