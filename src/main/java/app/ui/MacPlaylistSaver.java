/*
 * Click handler that checks a portal server and a MAC address typed into form fields, then builds
 * a "mac" playlist as JSON and hands it to MainActivity.addSource. The server is checked before
 * the MAC, and only the first failure is reported, as a toast. The name and device fields are
 * trimmed and stored as entered, possibly empty.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONObject;

import app.support.AppUtils;
import pe.allerix.iptv.MainActivity;

public final class MacPlaylistSaver implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText serverField;
    public final EditText macField;
    public final EditText nameField;
    public final EditText magId1Field;
    public final EditText magId2Field;
    public final EditText magSerialField;
    public final EditText magKeyField;

    public MacPlaylistSaver(MainActivity mainActivity, EditText serverInput, EditText macInput, EditText nameInput, EditText magId1Input, EditText magId2Input, EditText magSerialInput, EditText magKeyInput) {
        this.activity = mainActivity;
        this.serverField = serverInput;
        this.macField = macInput;
        this.nameField = nameInput;
        this.magId1Field = magId1Input;
        this.magId2Field = magId2Input;
        this.magSerialField = magSerialInput;
        this.magKeyField = magKeyInput;
    }

    @Override
    public void onClick(View v) {
        EditText nameInput = this.nameField;
        EditText magId1Input = this.magId1Field;
        EditText magId2Input = this.magId2Field;
        EditText magSerialInput = this.magSerialField;
        EditText magKeyInput = this.magKeyField;
        String[] labels = MainActivity.stringTable;
        MainActivity mainActivity = activity;
        mainActivity.getClass();
        // The server text is reduced to a host by AppUtils.extractHost before
        // MainActivity.isValidServer judges it.
        String server = AppUtils.extractHost(this.serverField.getText().toString());
        // The MAC is trimmed and upper-cased, so "aa:bb:cc:dd:ee:ff" is stored as
        // "AA:BB:CC:DD:EE:FF"; without colons, as in "AABBCCDDEEFF", it fails the pattern below.
        String mac = this.macField.getText().toString().trim().toUpperCase(Locale.US);
        if (!MainActivity.isValidServer(server)) {
            mainActivity.showToast("Provjerite server:port");
        } else if (mac.isEmpty() || !mac.matches("(?i)([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
            mainActivity.showToast("Unesite puni MAC format XX:XX:XX:XX:XX:XX");
        } else {
            try {
                JSONObject playlist = new JSONObject();
                playlist.put("type", "mac");
                playlist.put("name", nameInput.getText().toString().trim());
                playlist.put("mac_portal", server);
                playlist.put("mac_address", mac);
                playlist.put("mag_id1", magId1Input.getText().toString().trim());
                playlist.put("mag_id2", magId2Input.getText().toString().trim());
                playlist.put("mag_serial", magSerialInput.getText().toString().trim());
                playlist.put("mag_key", magKeyInput.getText().toString().trim());
                mainActivity.addSource(playlist);
            } catch (Exception unused) {
                mainActivity.showToast("Ne mogu spremiti listu");
            }
        }
    }
}
