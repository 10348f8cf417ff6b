/*
 * Round-trips an int and a string set through EncryptedPreferences over the raw data preferences,
 * then checks that the raw values differ from the plaintext. It also checks that removing an entry
 * makes reads fall back to the caller's default.
 */
package com.ralnora.vidwall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    @Test
    public void valuesRoundTripEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        EncryptedPreferences preferences = new EncryptedPreferences(context, data);
        Set<String> keys = new HashSet<>(Arrays.asList("wallpaper_1008", "wallpaper_custom"));

        preferences.createEditor().putEncryptedInt("cWID", 1008).putEncryptedStringSet("setPW", keys).commit();

        assertEquals(1008, preferences.getInt("cWID", 0));
        assertEquals(keys, preferences.getStringSet("setPW", null));
        assertTrue(preferences.contains("cWID"));
        // Reading the raw preferences directly shows that cWID was not stored as the plain string
        // "1008".
        assertNotEquals("1008", data.getString("cWID", null));
        // The raw set's members are transformed, so a plaintext key is absent even though the
        // decoded set contains it.
        assertFalse(data.getStringSet("setPW", null).contains("wallpaper_1008"));

        preferences.createEditor().removeEntry("cWID").commit();
        assertFalse(preferences.contains("cWID"));
        // After the removal is committed, the caller's default of 7 is returned. A missing string
        // set likewise yields the given default.
        assertEquals(7, preferences.getInt("cWID", 7));
        assertEquals(Collections.emptySet(), preferences.getStringSet("missing", Collections.<String>emptySet()));
    }
}
