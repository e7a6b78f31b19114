/*
 * Signs the user out in one of two ways. start opens the logout page in the browser through
 * AuthenticationActivity and finishes in receiveAuthentication. startAPI calls the logout API with
 * a key supplied by the caller. Both first check the stored token through TokenManager, and
 * without a valid one the logout counts as done at once. The stored token is cleared only after
 * the page redirects back or the API reports an empty exception.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.H365API;
import games.ecchi_gamer.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager implements AuthManager {
    private static final String TAG = "LogoutManager";
    private String domain;
    private TokenManager tokenManager;
    private LogoutCallback callback;

    LogoutManager(String domain) {
        this.domain = domain;
    }

    void start(Activity activity, String userId, LogoutCallback callback) {
        if (startImpl(activity, callback)) {
            AuthenticationActivity.authenticate(activity, generateURI(activity, userId));
        } else {
            // No valid token is stored, so success is reported without any browser or network
            // call.
            this.callback.onSuccess();
        }
    }

    void startAPI(Activity activity, String token, LogoutCallback callback) {
        if (startImpl(activity, callback)) {
            SystemInfo.getIp(new SystemInfo.GetIpCallback() {
                @Override
                public void onGetIp(String clientIp) {
                    callLogout(token, clientIp, getLogoutCallback());
                }
            });
        } else {
            this.callback.onSuccess();
        }
    }

    private boolean startImpl(Activity activity, LogoutCallback callback) {
        this.callback = callback;
        tokenManager = new TokenManager(new PreferenceStorage(activity));
        if (tokenManager.hasValidToken()) {
            return true;
        }
        return false;
    }

    private Uri generateURI(Activity activity, String userId) {
        // Unlike the login URI, the domain's own path is kept and only query parameters are added.
        Uri.Builder builder = Uri.parse(domain).buildUpon()
                .appendQueryParameter("logout", "true")
                .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, AuthenticationActivity.CALLBACK_PATH))
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("ssaid", SystemInfo.getSSAID(activity));
        // uuid is sent only when a user id is known, for example after validate has set it in
        // AuthInfo.
        if (userId != null && !userId.isEmpty()) {
            builder.appendQueryParameter("uuid", userId);
        }
        return builder.build();
    }

    @Override
    public void receiveAuthentication(Intent intent) {
        Uri uri = intent.getData();
        // Null data means the user left the browser without the redirect, so the token is kept and
        // the session remains.
        if (uri == null) {
            callback.onFailure("The authentication is empty.");
        } else {
            // Any redirect with data counts as a completed logout; no query parameter is checked.
            tokenManager.clearToken();
            callback.onSuccess();
        }
    }

    private void callLogout(String token, String clientIp, HttpCallback callback) {
        try {
            JSONObject param = new JSONObject();
            param.put("deviceBrand", SystemInfo.getBrand());
            param.put("deviceModel", SystemInfo.getModel());
            param.put("clientIp", clientIp);
            // token here is the key the caller passed to startAPI and is sent as the API key, not
            // read from storage.
            H365API.logout(domain, param, token, callback);
        } catch (JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    private HttpCallback getLogoutCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                if (result.exception.isEmpty()) {
                    tokenManager.clearToken();
                    callback.onSuccess();
                } else {
                    callback.onFailure("Logout fails.");
                }
            }
        };
    }
}
