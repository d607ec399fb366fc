package app.ui;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Only String and String-set values are encrypted, each set item on its own. Numbers and booleans
 * are written as they are, and null passes through unencrypted.
 */
public final class EncryptingEditor implements SharedPreferences.Editor {
    public final EncryptedPreferences owner;
    public final SharedPreferences.Editor delegate;

    public EncryptingEditor(EncryptedPreferences encryptedPreferences, SharedPreferences.Editor editor) {
        this.owner = encryptedPreferences;
        this.delegate = editor;
    }

    @Override
    public final void apply() {
        // The owner's decrypt cache is cleared under its lock before writing, so later reads
        // decrypt the new values.
        synchronized (owner) {
            owner.decryptCache.clear();
        }
        delegate.apply();
    }

    @Override
    public final SharedPreferences.Editor clear() {
        delegate.clear();
        return this;
    }

    @Override
    public final boolean commit() {
        // Same cache clearing as apply(), with the result of the write returned.
        synchronized (owner) {
            owner.decryptCache.clear();
        }
        return delegate.commit();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        delegate.putBoolean(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String key, float value) {
        delegate.putFloat(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String key, int value) {
        delegate.putInt(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String key, long value) {
        delegate.putLong(key, value);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(String key, String value) {
        delegate.putString(key, value == null ? null : owner.encrypt(value));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String key, Set<String> set) {
        if (set == null) {
            delegate.putStringSet(key, null);
            return this;
        }
        HashSet<String> hashSet = new HashSet<>();
        for (String item : set) {
            hashSet.add(owner.encrypt(item));
        }
        delegate.putStringSet(key, hashSet);
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String key) {
        delegate.remove(key);
        return this;
    }
}
