package app.ui;

import android.view.View;
import android.widget.EditText;

import pe.allerix.iptv.MainActivity;

/**
 * Buttons of the add-playlist forms that fill a field. Kind 0 ("Koristi mrežni MAC ovog
 * uređaja") puts the device's network MAC into the MAC field, or says that Android hides it.
 * Kind 1 ("ODABERI FAJL") lets the user pick an M3U file; the field holds the list's name.
 */
public final class InputActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText field;
    public final int kind;

    public InputActionListener(MainActivity activity, EditText field, int kind) {
        this.activity = activity;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            String mac = MainActivity.deviceMacAddress();
            if (mac.isEmpty()) {
                activity.showToast("Android ne daje mrežni MAC. Unesite MAC koji je portal dodijelio uređaju.");
                return;
            }
            field.setText(mac);
            field.setSelection(field.length());
        } else {
            activity.pickSourceFile(MainActivity.REQUEST_M3U_FILE, new EditText[]{field});
        }
    }
}
