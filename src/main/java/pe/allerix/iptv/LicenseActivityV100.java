package pe.allerix.iptv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import app.dispatch2.BackgroundTask;
import app.ui.LicenseClickListener;
import license.LicenseClient;

/**
 * Gift-key licence screen ("Licenca", "Imam poklonjeni ključ / provjeri licencu"): shows the
 * licence status, activates a GOLD- key or re-checks the stored licence with the licence server.
 * The request runs off the UI thread (BackgroundTask kind 1); success comes back as UiRunnable
 * kind 2, failure as DispatchRunnable kind 20, which shows the reason.
 */
public final class LicenseActivityV100 extends Activity {
    public static final int ZERO;

    public LicenseClient licenseManager;
    public EditText keyInput;
    public Button activateButton;
    public Button checkButton;
    public TextView statusView;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        licenseManager = new LicenseClient(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.rgb(8, 14, 29));

        root.addView(createText(26, Color.WHITE, "Licenca"));
        root.addView(createText(17, Color.LTGRAY,
                "Unesite poklonjeni licencni ključ oblika GOLD-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX. "
                        + "Licenca se veže uz ovaj uređaj. Za aktivaciju i provjeru potreban je internet."));

        statusView = createText(18, Color.WHITE, "");
        root.addView(statusView);

        keyInput = new EditText(this);
        keyInput.setSingleLine(true);
        keyInput.setHint("GOLD-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");
        keyInput.setHintTextColor(Color.GRAY);
        keyInput.setTextColor(Color.WHITE);
        keyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        root.addView(keyInput, new LinearLayout.LayoutParams(-1, -2));

        activateButton = createButton(root, "Aktiviraj ključ", new LicenseClickListener(this, 0));
        checkButton = createButton(root, "Provjeri licencu", new LicenseClickListener(this, 1));
        createButton(root, "Natrag", new LicenseClickListener(this, 2));

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
        showLicenseStatus();
        keyInput.requestFocus();
    }

    /**
     * Shows what the stored, re-verified receipt says: the active plan, or that there is no
     * confirmed licence (also when the receipt fails any check).
     */
    public final void showLicenseStatus() {
        String text;
        if (licenseManager.isLicensed()) {
            JSONObject receipt = licenseManager.loadReceipt();
            String plan = receipt == null ? "" : receipt.optString("plan");
            text = "Aktivna licenca: " + ("UNLIMITED".equals(plan) ? "UNLIMITED" : "PRO godišnja");
        } else {
            text = "Trenutačno nema potvrđene aktivne licence.";
        }
        statusView.setText(text);
    }

    /**
     * Activates the typed key (activate) or re-checks the stored licence. Both buttons stay
     * disabled until the answer is shown. The key is checked for its form by the licence client
     * before anything is sent, so a malformed key ends at once with the "not valid" message.
     */
    public final void startLicenseRequest(boolean activate) {
        String key = keyInput.getText().toString();
        activateButton.setEnabled(false);
        checkButton.setEnabled(false);
        statusView.setText(activate ? "Aktiviram ključ…" : "Provjeravam licencu…");
        new Thread(new BackgroundTask(this, activate, key), "GG-license").start();
    }

    public final TextView createText(int size, int color, String text) {
        TextView view = new TextView(this);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, 12, 0, 12);
        view.setText(text);
        return view;
    }

    public final Button createButton(LinearLayout parent, String text, LicenseClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return button;
    }
}
