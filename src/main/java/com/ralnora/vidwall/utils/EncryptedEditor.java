package com.ralnora.vidwall.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores values encrypted under plain keys; each call returns this editor for chaining.
 */
public class EncryptedEditor {
    private final SharedPreferences.Editor editor;

    EncryptedEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public EncryptedEditor putEncryptedInt(String key, int value) {
        editor.putString(key, EncryptedPreferences.encrypt(String.valueOf(value)));
        return this;
    }

    public EncryptedEditor putEncryptedStringSet(String key, Set<String> values) {
        Set<String> encrypted = new HashSet<>();
        for (String value : values) {
            encrypted.add(EncryptedPreferences.encrypt(value));
        }
        editor.putStringSet(key, encrypted);
        return this;
    }

    public EncryptedEditor removeEntry(String key) {
        editor.remove(key);
        return this;
    }

    public boolean commit() {
        return editor.commit();
    }
}
