/*
 * Receives the result of a privacy options flow. Kind 0 only runs a DeferredAction. Any other kind
 * increments the stored ad privacy revision, refreshes the ads button on PrivacyActivityV100, and
 * shows a long toast when the result is non-null.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.consent.ConsentResult;
import pe.allerix.iptv.PrivacyActivityV100;

public final class PrivacyConsentHandler {
    public final int kind;

    public final Object target;

    public PrivacyConsentHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onPrivacyResult(ConsentResult result) {
        Object obj = target;
        switch (kind) {
            case 0: ((DeferredAction) obj).run(); break;
            default: {
                PrivacyActivityV100 self = (PrivacyActivityV100) obj;
                int i = PrivacyActivityV100.DEFAULT_MODE;
                SharedPreferences.Editor edit = EncryptedPreferences.getInstance(self).edit();
                // Reads the revision and adds one, so a stored 3 becomes 4; AdLoader reads the
                // revision through the same readPrivacyRevision before each load.
                long revision = InterstitialAdManager.readPrivacyRevision(self) + 1L;
                EncryptingEditor prefsEditor = (EncryptingEditor) edit;
                // The value goes straight to the wrapped editor.
                prefsEditor.delegate.putLong("ad_privacy_revision_v135", revision);
                prefsEditor.apply();
                self.refreshAdsButtonVisibility();
                if (result != null) {
                    Toast.makeText(self, "Postavke privatnosti trenutačno nisu dostupne. Pokušajte ponovno.", Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }
        }
    }
}
