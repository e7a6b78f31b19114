/*
 * Drives one login attempt. startImpl first checks the token kept in preferences through
 * TokenManager; a valid one is revalidated with the SDK, and no login happens. Otherwise, the
 * browser flow opens the login page through AuthenticationActivity and later receives the redirect
 * in receiveAuthentication. The email flow instead gets the client IP, calls the login API for a
 * temporary token and exchanges it through the authentication API for the final token. Each branch
 * shown reports through the stored LoginCallback, with onSuccess and the token or onFailure and a
 * message.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.H365Config;
import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.H365API;
import games.ecchi_gamer.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoginManager implements AuthManager {
    private static final String TAG = "LoginManager";
    private static final String PATH = "login";
    private H365SDK sdk;
    private H365Config config;
    private TokenManager tokenManager;
    private Activity activity;
    private String domain;
    private LoginCallback callback;

    LoginManager(H365SDK sdk, H365Config config, String domain) {
        this.sdk = sdk;
        this.config = config;
        this.domain = domain;
    }

    void start(Activity activity, LoginCallback callback) {
        if (!startImpl(activity, callback)) {
            // this.activity is the activity that startImpl has just stored.
            prepareLogin(this.activity);
        }
    }

    void start(Activity activity, String email, String password, LoginCallback callback) {
        if (!startImpl(activity, callback)) {
            prepareLogin(email, password);
        }
    }

    private boolean startImpl(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // A new TokenManager for each attempt reads the stored token fresh from preferences.
        tokenManager = new TokenManager(new PreferenceStorage(this.activity));

        if (tokenManager.hasValidToken()) {
            String token = tokenManager.getToken();
            // A stored valid token skips the login page entirely, and the validation result goes
            // through getValidateCallback.
            sdk.validate(token, getValidateCallback());
            return true;
        }

        return false;
    }

    private void prepareLogin(Activity activity) {
        AuthenticationActivity.authenticate(activity, generateURI(activity));
    }

    private void prepareLogin(String email, String password) {
        SystemInfo.getIp(new SystemInfo.GetIpCallback() {
            @Override
            public void onGetIp(String clientIp) {
                callLogin(email, password, clientIp, getLoginCallback(clientIp));
            }
        });
    }

    private Uri generateURI(Activity activity) {
        // path replaces any path already on the domain with login. The callback parameter is the
        // deep link that DeepLinkActivity routes back to AuthenticationActivity, which then calls
        // receiveAuthentication.
        return Uri.parse(domain).buildUpon()
                .path(PATH)
                .appendQueryParameter("login", "true")
                .appendQueryParameter("merchantId", config.getMerchantId())
                .appendQueryParameter("serviceId", config.getServiceId())
                .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, AuthenticationActivity.CALLBACK_PATH))
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("ssaid", SystemInfo.getSSAID(activity))
                .build();
    }

    @Override
    public void receiveAuthentication(Intent intent) {
        // Data is null when the user returned without the redirect, because AuthenticationActivity
        // then delivers its original launch intent.
        Uri uri = intent.getData();
        if (uri == null) {
            tokenManager.clearToken();
            callback.onFailure("The authentication is empty.");
        } else {
            try {
                // The token comes from the token query parameter; for example, a callback URI
                // ending in auth?token=abc saves abc and validates it. An opaque URI makes
                // getQueryParameter throw, and the catch below turns that into a failure.
                String token = uri.getQueryParameter("token");
                if (token == null) {
                    tokenManager.clearToken();
                    callback.onFailure("The authentication is invalid.");
                } else {
                    tokenManager.saveToken(token);
                    sdk.validate(token, getValidateCallback());
                }
            } catch (Exception e) {
                tokenManager.clearToken();
                callback.onFailure(e.getMessage());
            }
        }
    }

    private HttpCallback getValidateCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // An empty exception string marks success. onSuccess reports the token held in
                // preferences, which in the redirect path is the one just saved.
                if (result.exception.isEmpty()) {
                    callback.onSuccess(tokenManager.getToken());
                } else {
                    tokenManager.clearToken();
                    callback.onFailure("The authentication is invalid.");
                }
            }
        };
    }

    /**
     * The callback parameter shadows the field, so JSON failures go to this.callback, the caller's
     * LoginCallback.
     */
    private void callLogin(String email, String password, String clientIp, HttpCallback callback) {
        try {
            JSONObject param = new JSONObject();
            param.put("userEmail", email);
            param.put("password", password);
            param.put("deviceBrand", SystemInfo.getBrand());
            param.put("deviceModel", SystemInfo.getModel());
            param.put("clientIp", clientIp);
            H365API.login(domain, param, callback);
        } catch (JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    private HttpCallback getLoginCallback(final String clientIp) {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                try {
                    LoginResponse response = LoginResponse.parse(result.data);
                    // SUCCESS carries a temporary token that is never stored; it serves only as
                    // the API key for the authentication call.
                    switch (response.getCode()) {
                        case SUCCESS:
                            String tempToken = response.getData();
                            callAuthentication(tempToken, clientIp, getAuthenticationCallback());
                            break;
                        case FAILURE:
                            callback.onFailure("Login account does not exist.");
                            break;
                        default:
                            callback.onFailure("Login fails.");
                            break;
                    }
                } catch (JSONException e) {
                    callback.onFailure("Login format error.");
                }
            }
        };
    }

    private void callAuthentication(String tempToken, String clientIp, HttpCallback callback) {
        try {
            JSONObject param = new JSONObject();
            param.put("merchantId", config.getMerchantId());
            param.put("serviceId", config.getServiceId());
            param.put("deviceBrand", SystemInfo.getBrand());
            param.put("deviceModel", SystemInfo.getModel());
            param.put("clientIp", clientIp);
            H365API.authentication(domain, param, tempToken, callback);
        } catch (JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    private HttpCallback getAuthenticationCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                try {
                    AuthenticationResponse response = AuthenticationResponse.parse(result.data);
                    switch (response.getCode()) {
                        case SUCCESS:
                            // Only the final token is persisted, so the next start can skip login
                            // while that token stays valid.
                            tokenManager.saveToken(response.getData());
                            callback.onSuccess(response.getData());
                            break;
                        // These four codes share one failure message; any other code falls to the
                        // generic one.
                        case MERCHANT_ID_ERROR:
                        case SERVICE_ID_ERROR:
                        case UUID_ERROR:
                        case SESSION_ERROR:
                            callback.onFailure("Authentication data error.");
                            break;
                        default:
                            callback.onFailure("Authentication fails.");
                            break;
                    }
                } catch (JSONException e) {
                    callback.onFailure("Authentication format error.");
                }
            }
        };
    }
}
