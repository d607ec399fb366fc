/*
 * Checks that EncryptedPreferences stores values in the "gold_groups_settings" shared preferences
 * in an encrypted "ggenc:v1:" form, reads them back, and migrates a plain value already there. It
 * also checks that it refuses to make a new key once its keystore key is lost while an encrypted
 * set still depends on it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.KeyStore;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    @Test
    public void stringsAreStoredEncryptedAndReadBack() {
        host.AndroidKeyStoreStandIn.install();
        // An earlier test's instance would have migrated its own settings already.
        EncryptedPreferences.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        // The raw preferences file the wrapper writes into; reading it directly shows what is
        // really stored.
        SharedPreferences plain = context.getSharedPreferences("gold_groups_settings", Context.MODE_PRIVATE);
        // Committed before getInstance, so the value is already there when the instance migrates
        // its settings.
        plain.edit().putString("legacy", "old plain value").commit();

        EncryptedPreferences prefs = EncryptedPreferences.getInstance(context);
        prefs.edit().putString("saved_sources", "http://example.test/list.m3u")
                .putStringSet("hidden", Collections.singleton("Sport")).putInt("volume", 7).commit();

        assertEquals("http://example.test/list.m3u", prefs.getString("saved_sources", null));
        assertEquals(Collections.singleton("Sport"), prefs.getStringSet("hidden", null));
        assertEquals(7, prefs.getInt("volume", 0));
        // The plain value left by an older version was migrated and still reads the same.
        assertEquals("old plain value", prefs.getString("legacy", null));

        // The stored form carries the version prefix and no trace of the plain text.
        String stored = plain.getString("saved_sources", null);
        assertTrue(stored.startsWith("ggenc:v1:"));
        assertFalse(stored.contains("example.test"));
        Set<String> storedSet = plain.getStringSet("hidden", null);
        // The stored set no longer holds the plain member.
        assertFalse(storedSet.contains("Sport"));
        assertTrue(plain.getString("legacy", null).startsWith("ggenc:v1:"));
    }

    @Test
    public void aLostKeyIsNotReplacedWhileASetStillHoldsValuesEncryptedWithIt() throws Exception {
        host.AndroidKeyStoreStandIn.install();
        EncryptedPreferences.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        // Stores a set encrypted under the current key.
        EncryptedPreferences.getInstance(context).edit().putStringSet("hidden", Collections.singleton("Sport")).commit();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Deleting the alias stands for a key the device lost.
        keyStore.deleteEntry("GoldGroupsSettingsV100");
        EncryptedPreferences.instance = null;
        try {
            // Constructing anew must throw IllegalStateException rather than make a fresh key.
            new EncryptedPreferences(context);
            fail("a new key would leave the stored set unreadable");
        } catch (IllegalStateException refused) {
            // No replacement key may be left under the alias after the refusal.
            assertFalse(keyStore.containsAlias("GoldGroupsSettingsV100"));
        }
    }
}
