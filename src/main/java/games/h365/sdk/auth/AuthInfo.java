/*
 * Holds the current user's id; only classes in this package can set it.
 */
package games.h365.sdk.auth;

public class AuthInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
