package games.h365.sdk.auth;

import android.content.Intent;

/**
 * A flow waiting for the return link of the page it opened; AuthProvider hands the link on.
 */
interface AuthManager {
    void receiveAuthentication(Intent intent);
}
