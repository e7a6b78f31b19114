/*
 * Wraps a private SharedPreferences file of string values. store writes a value or, for null,
 * removes the key; retrieveString returns null for an absent key; remove deletes one key. Writes
 * use apply, so later reads see them at once while the disk write happens in the background.
 */
package games.h365.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PreferenceStorage {
    private static final String PREFERENCES_NAME =
            "games.h365.sdk.auth.PREFERENCES_NAME";

    private final SharedPreferences sharedPreferences;

    PreferenceStorage(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    void store(@NonNull String key, @Nullable String value) {
        // Storing null is the same as removing the key, so a null value is never written to the
        // file.
        if (value == null) {
            remove(key);
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    String retrieveString(@NonNull String key) {
        if (!sharedPreferences.contains(key)) {
            return null;
        }

        return sharedPreferences.getString(key, null);
    }

    void remove(@NonNull String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
