/*
 * Keeps one auth token in PreferenceStorage under a fixed key. saveToken throws
 * IllegalArgumentException for null or empty input and leaves any earlier token in place.
 * hasValidToken only checks that a non-empty string is stored, not that the server accepts it.
 */
package games.h365.sdk.auth;

class TokenManager {
    private static final String KEY_TOKEN = "games.h365.sdk.auth.TOKEN";

    private final PreferenceStorage storage;

    TokenManager(PreferenceStorage storage) {
        this.storage = storage;
    }

    void saveToken(String token) {
        if (token == null || token.length() == 0)
            throw new IllegalArgumentException();
        storage.store(KEY_TOKEN, token);
    }

    String getToken() {
        return storage.retrieveString(KEY_TOKEN);
    }

    boolean hasValidToken() {
        String token = storage.retrieveString(KEY_TOKEN);
        return token != null && token.length() != 0;
    }

    void clearToken() {
        storage.remove(KEY_TOKEN);
    }
}
