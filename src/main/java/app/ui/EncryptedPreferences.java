/*
 * Wraps a private SharedPreferences file so that string and string-set values are stored encrypted
 * with an AES-GCM key kept in the Android keystore. Each value is stored as the prefix ggenc:v1:,
 * a Base64 IV, a colon and the Base64 ciphertext. The constructor finds or creates the key,
 * refusing to create one while encrypted values exist, then encrypts any plaintext strings in a
 * single commit. Reads decrypt through a shared cache, boolean and number values pass through
 * unchanged, and edit hands out an EncryptingEditor. One instance is built lazily by getInstance,
 * and every failure surfaces as IllegalStateException.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class EncryptedPreferences implements SharedPreferences {
    public static EncryptedPreferences instance;
    public final SharedPreferences prefs;
    public final SecretKey secretKey;
    /**
     * Maps stored ciphertext strings to plaintext. It is only touched inside the synchronized
     * decrypt and is cleared once it passes 1024 entries.
     */
    public final HashMap decryptCache = new HashMap();

    public EncryptedPreferences(Context context) {
        prefs = context.getSharedPreferences("gold_groups_settings", Context.MODE_PRIVATE);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded, here with a null parameter, before aliases or
            // keys can be read.
            keyStore.load((KeyStore.LoadStoreParameter)null);

            if (!keyStore.containsAlias("GoldGroupsSettingsV100")) {
                // Refuse to create a new key while values encrypted with a missing key are still stored.
                for (Object value : prefs.getAll().values()) {
                    if (value instanceof String && ((String) value).startsWith("ggenc:v1:")) {
                        throw new IllegalStateException("Device encryption key is unavailable; existing settings retained");
                    }
                    if (value instanceof Set) {
                        for (Object member : (Set<?>) value) {
                            if (member instanceof String && ((String) member).startsWith("ggenc:v1:")) {
                                throw new IllegalStateException("Device encryption key is unavailable; existing settings retained");
                            }
                        }
                    }
                }

                // Randomized encryption is required, so the keystore picks a fresh IV on every
                // encrypt call instead of accepting one from this code.
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("GoldGroupsSettingsV100", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding")
                        .setRandomizedEncryptionRequired(true)
                        .build();
                keyGenerator.init(spec);
                keyGenerator.generateKey();
            }
            secretKey = (SecretKey)keyStore.getKey("GoldGroupsSettingsV100", null);

            // Encrypt any plaintext strings and string-set entries still stored.
            Editor editor = prefs.edit();
            boolean changed = false;
            // Walks a snapshot of all stored values. Values already carrying the prefix are left
            // alone, and types other than String and Set are never touched.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Object encryptedValue = entry.getValue();
                if (encryptedValue instanceof String) {
                    String current = (String) encryptedValue;
                    if (!current.startsWith("ggenc:v1:")) {
                        editor.putString(entry.getKey(), encrypt(current));
                        changed = true;
                    }
                    continue;
                }
                if (encryptedValue instanceof Set) {
                    // Set members are rebuilt one by one, keeping encrypted members and encrypting
                    // the rest. The set is rewritten only when at least one member changed, and a
                    // non-String member fails the cast and ends construction with an exception.
                    HashSet set = new HashSet();
                    boolean localChanged = false;
                    for (Object current : (Set<Object>) encryptedValue) {
                        String str = (String) current;
                        if (str.startsWith("ggenc:v1:")) {
                            set.add(str);
                            continue;
                        }
                        set.add(encrypt(str));
                        localChanged = true;
                    }
                    if (localChanged) {
                        editor.putStringSet(entry.getKey(), set);
                        changed = true;
                    }
                    continue;
                }
            }
            // commit writes synchronously, and if it reports failure the constructor throws
            // instead of carrying on. Nothing is written when no value needed encryption.
            if (changed && !editor.commit()) {
                throw new IllegalStateException("Unable to commit secure settings migration");
            }
            return;
        }
        catch (Exception exception) {
            // Every failure above, including the IllegalStateExceptions thrown earlier, is
            // rewrapped here with the cause kept.
            throw new IllegalStateException("Secure settings unavailable; existing files were not erased", exception);
        }
    }

    /**
     * Returns a new set with each member passed through decrypt, so unencrypted members come back
     * unchanged; null stays null.
     */
    public final HashSet decryptSet(Set set) {
        if (set == null) {
            return null;
        }
        HashSet hashSet = new HashSet();
        Iterator stream = set.iterator();
        while (stream.hasNext()) {
            hashSet.add(this.decrypt((String)stream.next()));
        }
        return hashSet;
    }

    public static synchronized EncryptedPreferences getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept. The method is synchronized, so concurrent
            // first calls build just one instance.
            instance = new EncryptedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public final synchronized String decrypt(String string) {
        // null and strings without the prefix are returned as stored, which lets plaintext values
        // still be read.
        if (string == null || !string.startsWith("ggenc:v1:")) {
            return string;
        }
        String cached = (String)this.decryptCache.get(string);
        if (cached != null) {
            return cached;
        }
        try {
            // substring(9) drops the nine-character prefix, and split with limit 2 yields the IV
            // and the ciphertext. Mode 2 is DECRYPT_MODE, flag 2 is Base64.NO_WRAP, and 128 is the
            // GCM tag length in bits.
            String[] parts = string.substring(9).split(":", 2);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, this.secretKey, new GCMParameterSpec(128, Base64.decode(parts[0], 2)));
            String result = new String(cipher.doFinal(Base64.decode(parts[1], 2)), StandardCharsets.UTF_8);
            // The cache is cleared only when it is already above 1024 entries, so it holds at most
            // 1025 before the next put.
            if (decryptCache.size() > 1024) {
                decryptCache.clear();
            }
            decryptCache.put(string, result);
            return result;
        }
        catch (Exception exception) {
            // A wrong key or altered ciphertext fails GCM verification in doFinal and is reported
            // here.
            throw new IllegalStateException("Settings could not be unlocked; data retained", exception);
        }
    }

    /**
     * Each call gets a new IV, so encrypting the same text twice gives different strings. Mode 1
     * is ENCRYPT_MODE, and a null input fails and is wrapped.
     */
    public final String encrypt(String string) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, this.secretKey);
            String iv = Base64.encodeToString(cipher.getIV(), 2);
            String encrypted = Base64.encodeToString(cipher.doFinal(string.getBytes(StandardCharsets.UTF_8)), 2);
            return "ggenc:v1:" + iv + ":" + encrypted;
        }
        catch (Exception exception) {
            throw new IllegalStateException("Could not protect settings", exception);
        }
    }

    @Override
    public final boolean contains(String string) {
        return this.prefs.contains(string);
    }

    @Override
    public final Editor edit() {
        return new EncryptingEditor(this, this.prefs.edit());
    }

    @Override
    public final Map<String, ?> getAll() {
        // Builds a new map, decrypting strings and string sets and copying other values through. A
        // single undecryptable entry makes the whole call throw.
        HashMap tmp = new HashMap();
        Iterator iterator = this.prefs.getAll().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object value = entry.getValue();
            if (value instanceof String) {
                value = this.decrypt((String)value);
            } else if (value instanceof Set) {
                value = this.decryptSet((Set)value);
            }
            tmp.put((String)entry.getKey(), value);
        }
        return tmp;
    }

    @Override
    public final boolean getBoolean(String string, boolean bl) {
        return this.prefs.getBoolean(string, bl);
    }

    @Override
    public final float getFloat(String string, float f) {
        return this.prefs.getFloat(string, f);
    }

    @Override
    public final int getInt(String string, int n) {
        return this.prefs.getInt(string, n);
    }

    @Override
    public final long getLong(String string, long l) {
        return this.prefs.getLong(string, l);
    }

    @Override
    public final String getString(String string, String string2) {
        // The default is also passed through decrypt, so a plain default comes back unchanged.
        return this.decrypt(this.prefs.getString(string, string2));
    }

    @Override
    public final Set<String> getStringSet(String string, Set<String> defaults) {
        // Reads with a null default so the caller's default set is returned as given, not run
        // through decryption.
        Set set = this.prefs.getStringSet(string, null);
        if (set == null) {
            return defaults;
        }
        return this.decryptSet(set);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Listeners are registered on the underlying file, so the SharedPreferences they receive
        // returns encrypted strings.
        this.prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
