package app.ui;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

/**
 * Buttons of the source forms that act on four fields. Kind 0 ("Dodaj i učitaj", new Xtream
 * account): fields are server, user, password and name; the server must be server:port, the user
 * and password not empty, else the app's message is shown; the account is saved, made active
 * and loaded. Kinds 1 and 2 ("Uvezi ID1 / ID2 / Serial / Key", new and edited MAC portal): fields
 * are ID1, ID2, serial and key, filled from a file the user picks.
 */
public final class FormActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText first;
    public final EditText second;
    public final EditText third;
    public final EditText fourth;
    public final int kind;

    public FormActionListener(MainActivity activity, EditText first, EditText second, EditText third, EditText fourth, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind != 0) {
            activity.pickSourceFile(MainActivity.REQUEST_MAG_ID_FILE, new EditText[]{first, second, third, fourth});
            return;
        }
        String server = MainActivity.normalizeServer(first.getText().toString());
        String user = second.getText().toString().trim();
        if (!MainActivity.isValidServer(server) || user.isEmpty() || third.getText().length() == 0) {
            activity.showToast("Provjerite server:port i podatke");
            return;
        }
        try {
            JSONObject source = new JSONObject();
            source.put("type", "xtream");
            source.put("name", fourth.getText().toString().trim());
            source.put("xt_server", server);
            source.put("xt_user", user);
            source.put("xt_pass", third.getText().toString());
            activity.addSource(source);
        } catch (Exception e) {
            activity.showToast("Ne mogu spremiti listu");
        }
    }
}
