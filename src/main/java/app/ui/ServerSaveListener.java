/*
 * Validates and saves an edited MAG portal source. The portal text is reduced with
 * AppUtils.extractHost and the MAC is trimmed and upper-cased. Saving goes ahead only if the
 * server passes isValidServer and the MAC is empty or six colon-separated hex pairs. The saved
 * record is a copy of the original JSONObject with the name, portal, MAC and four optional IDs
 * overwritten, and it goes to activity.saveSource. A failed check or exception only shows a toast.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;
import app.support.AppUtils;

public final class ServerSaveListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText serverField;
    public final EditText macField;
    public final JSONObject server;
    public final EditText nameField;
    public final EditText id1Field;
    public final EditText id2Field;
    public final EditText serialField;
    public final EditText keyField;

    public ServerSaveListener(MainActivity activity, EditText serverField, EditText macField, JSONObject server, EditText nameField, EditText id1Field, EditText id2Field, EditText serialField, EditText keyField) {
        this.activity = activity;
        this.serverField = serverField;
        this.macField = macField;
        this.server = server;
        this.nameField = nameField;
        this.id1Field = id1Field;
        this.id2Field = id2Field;
        this.serialField = serialField;
        this.keyField = keyField;
    }

    public final void onClick(View view) {
        final JSONObject server = this.server;
        final EditText nameField = this.nameField;
        final EditText idField1 = this.id1Field;
        final EditText idField2 = this.id2Field;
        final EditText serialField = this.serialField;
        final EditText keyField = this.keyField;
        String[] strings = MainActivity.stringTable;
        MainActivity activity = this.activity;
        String cleanServer = AppUtils.extractHost(serverField.getText().toString());
        // Locale.US keeps the case mapping independent of the device locale; " 00:1a:79:ab:cd:ef "
        // becomes "00:1A:79:AB:CD:EF".
        String mac = macField.getText().toString().trim().toUpperCase(Locale.US);

        // An empty MAC is accepted, while "00:1A:79:AB:CD" with five pairs fails the pattern and
        // shows the second toast.
        if (MainActivity.isValidServer(cleanServer) && (mac.isEmpty() || mac.matches("(?i)([0-9A-F]{2}:){5}[0-9A-F]{2}"))) {
            try {
                // Copying through toString keeps every other key of the original and leaves the
                // passed-in object untouched if a put throws.
                JSONObject updated = new JSONObject(server.toString());
                updated.put("name", nameField.getText().toString().trim());
                updated.put("mac_portal", cleanServer);
                updated.put("mac_address", mac);
                updated.put("mag_id1", idField1.getText().toString().trim());
                updated.put("mag_id2", idField2.getText().toString().trim());
                updated.put("mag_serial", serialField.getText().toString().trim());
                updated.put("mag_key", keyField.getText().toString().trim());
                // A changed portal or MAC invalidates the previously detected API
                if (!MainActivity.normalizeServer(cleanServer).toLowerCase(Locale.US).equals(MainActivity.normalizeServer(server.optString("mac_portal", "")).toLowerCase(Locale.US)) || !mac.equalsIgnoreCase(server.optString("mac_address", ""))) {
                    // Both portals are normalized and compared in lower case, and the MAC ignoring
                    // case, so "Portal.com:80" against "portal.com:80" keeps the stored API.
                    updated.remove("mac_working_api");
                }
                activity.saveSource(updated);
            } catch (Exception e) {
                // Any exception from building the JSON or from saveSource ends here with a toast.
                activity.showToast("Ne mogu spremiti izmjene");
            }
        } else {
            activity.showToast("Provjerite server:port i MAC");
        }
    }
}
