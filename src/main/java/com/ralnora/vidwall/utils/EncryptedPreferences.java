package com.ralnora.vidwall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads values that EncryptedEditor stored encrypted under plain keys; a value that fails to
 * decrypt reads as the default.
 */
public class EncryptedPreferences {
    final Context context;
    final SharedPreferences preferences;

    public EncryptedPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    static String encrypt(String value) {
        try {
            return Base64.encodeToString(CipherHelper.encrypt(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e0) {
            throw new IllegalStateException(e0);
        }
    }

    private static String decrypt(String value) throws Exception {
        return new String(CipherHelper.decrypt(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = preferences.getString(key, null);
            return value == null ? defaultValue : Integer.parseInt(decrypt(value));
        } catch (Exception e0) {
            VidWallUtils.logError("VidWall.EncryptedPreferences", "Could not read " + key);
            return defaultValue;
        }
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> stored = preferences.getStringSet(key, null);
        if (stored == null) return defaultValue;
        Set<String> values = new HashSet<>();
        try {
            for (String value : stored) {
                values.add(decrypt(value));
            }
        } catch (Exception e0) {
            VidWallUtils.logError("VidWall.EncryptedPreferences", "Could not read " + key);
            return defaultValue;
        }
        return values;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public EncryptedEditor createEditor() {
        return new EncryptedEditor(preferences.edit());
    }
}
