/*
 * Builds the privacy screen: explanatory text, a hidden checkbox bound to the
 * "privacy_test_ads_v100" preference, and buttons whose clicks go to PrivacyClickListener with
 * modes 0 to 4. On non-TV devices it also creates the ad-consent button and starts a request
 * through the consent library class zza, passing PrivacyCallbacks for both listener arguments.
 * refreshAdsButtonVisibility shows that button only when zza's status call returns 3.
 * onActivityResult handles request 145 by copying a bundled source archive from assets into the
 * document the user picked.
 */
package pe.allerix.iptv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.consent_sdk.zza;

import consent.ConsentOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.EncryptedPreferences;
import app.ui.InterstitialAdManager;
import app.ui.PrefToggleListener;
import app.ui.PrivacyCallbacks;
import app.ui.PrivacyClickListener;

public final class PrivacyActivityV100 extends Activity {
    public static final int DEFAULT_MODE;
    public Button manageAdsButton;

    static {
        DEFAULT_MODE = 0;
    }

    public final void refreshAdsButtonVisibility() {
        View button = manageAdsButton;
        // manageAdsButton is created only on non-TV devices, so on TV this returns without doing
        // anything.
        if (button == null) return;
        // Any status other than 3 hides the button with GONE, so it also takes no layout space.
        button.setVisibility(zza.a(this).b().b() == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Ignores other request codes, cancelled picks and results without a target URI.
        if (request != 145 || result != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes both streams even when the copy fails partway.
        try (InputStream input = getAssets().open("licenses/jlayer-1.0.1-sources.jar");
             OutputStream output = getContentResolver().openOutputStream(data.getData())) {
            // openOutputStream can return null; throwing here routes that case to the same failure
            // toast as any I/O error.
            if (output == null) throw new IOException();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
            Toast.makeText(this, "Izvorni kod spremljen", Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            Toast.makeText(this, "Spremanje nije uspjelo", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(36, 24, 36, 30);
        root.setBackgroundColor(Color.rgb(8, 14, 29));

        TextView title = new TextView(this);
        title.setText("Bluefin Media Player — Privatnost");
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        root.addView(title);

        TextView text = new TextView(this);
        text.setTextSize(17);
        text.setTextColor(Color.LTGRAY);
        text.setPadding(0, 18, 0, 18);
        text.setText("Vaše IPTV liste, pristupni podaci, favoriti i povijest čuvaju se u privatnom prostoru aplikacije. Tekstualne postavke zaštićene su ključem Android uređaja. Automatske cloud kopije i prijenos tih podataka na drugi uređaj isključeni su. Ručno izvezene kopije mogu sadržavati pristupne podatke — čuvajte ih privatno.\n\nPlayer pristupa izvorima koje sami odaberete. Njihov pružatelj može primiti vaš IP, identifikator uređaja, račun i zahtjeve za reprodukciju. HTTP izvori ne šifriraju promet; koristite HTTPS kad ga pružatelj podržava.\n\nOpisi sadržaja i AI titlovi prevode se na odabrani jezik Playera. Tekst opisa i ciljna jezična oznaka šalju se Google Translateu, a pri nedostupnosti usluzi MyMemory/Translated. Odabirom AI prijevoda titlova u Playeru tekst titlova šalje se tim uslugama. Nije potrebno zasebno uključivanje u postavkama privatnosti. Izvorni ugrađeni titlovi ne trebaju mrežni prijevod. Te usluge primaju i mrežne podatke poput IP adrese. Nemojte slati osjetljiv ili tuđi tekst bez prava. Možete gledati sadržaj bez prijevoda.\n\nFREE licenca na telefonu koristi Google AdMob medijaciju s InMobi i Unity Ads mrežama. Postavke pristanka možete promijeniti u ovom zaslonu kad su dostupne. Na Android TV-u produkcijski oglasi još nisu uključeni. Google Play prikazuje konačnu cijenu i uvjete prije potvrde kupnje; samo poslužiteljski potvrđena kupnja aktivira licencu. Oglasni pružatelji mogu obrađivati IP adresu, približnu lokaciju, podatke uređaja i prikaza oglasa radi isporuke, mjerenja i zaštite od prijevara. Android oglasni identifikator nije dostupan u ovom izdanju. IPTV adrese i lozinke ne šalju se oglasnom SDK-u. Važeće Pro i Unlimited licence nemaju oglase. Poklonjenu licencu možete zasebno aktivirati: nasumični identifikator uređaja, javni ključ i licencni ključ šalju se na bluefin.example. Nakon aktivacije status se provjerava pri pokretanju i može se ručno provjeriti. IPTV lozinke se ne šalju licencnom serveru. Licence su vezane uz uređaj; promjenu uređaja potvrđuje vlasnik u panelu. Elena koristi uvodnu poruku; snimanje mikrofona nije uključeno. Bluefin Labs — Bluefin Media Player. Kontakt i zahtjevi za brisanje: privacy@bluefin.example.");
        root.addView(text);

        CheckBox variant = new CheckBox(this);
        variant.setText("Dopuštam testne video oglase");
        variant.setTextColor(Color.WHITE);
        // The initial state comes from the underlying preferences, with false when the key has
        // never been written.
        variant.setChecked(EncryptedPreferences.getInstance(this).prefs
                .getBoolean("privacy_test_ads_v100", false));
        // Changes are handled by PrefToggleListener mode 7.
        variant.setOnCheckedChangeListener(new PrefToggleListener(this, 7));
        root.addView(variant);
        // The checkbox is added to the layout but stays GONE, so it is neither shown nor
        // focusable.
        variant.setVisibility(View.GONE);

        if (!InterstitialAdManager.isTelevision(this)) {
            manageAdsButton = new Button(this);
            manageAdsButton.setText("Upravljaj pristankom za oglase / Do Not Sell or Share");
            // Starts hidden until refreshAdsButtonVisibility reports the required status.
            manageAdsButton.setVisibility(View.GONE);
            manageAdsButton.setOnClickListener(new PrivacyClickListener(this, 0));
            root.addView(manageAdsButton);
            // The request starts only after the button exists, so a later visibility refresh has a
            // button to update.
            zza.a(this).b().c(this, new ConsentOptions(10), new PrivacyCallbacks(this), new PrivacyCallbacks(this));
        }

        Button open = new Button(this);
        open.setText("Otvori politiku privatnosti");
        open.setOnClickListener(new PrivacyClickListener(this, 1));
        root.addView(open);

        Button build = new Button(this);
        build.setText("MPEG audio — licenca i izvorni kod");
        build.setOnClickListener(new PrivacyClickListener(this, 2));
        root.addView(build);

        Button delete = new Button(this);
        delete.setText("Izbriši podatke ove aplikacije s uređaja");
        delete.setOnClickListener(new PrivacyClickListener(this, 3));
        root.addView(delete);

        Button close = new Button(this);
        close.setText("Natrag");
        close.setOnClickListener(new PrivacyClickListener(this, 4));
        root.addView(close);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
        // Gives initial focus to the policy button instead of the first focusable view, so keypad
        // or remote navigation starts there.
        open.requestFocus();
    }
}
