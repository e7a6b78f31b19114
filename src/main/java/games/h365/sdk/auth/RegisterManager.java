/*
 * Runs account registration in one of two ways. The first opens the hosted sign-up page through
 * AuthenticationActivity, and the token comes back later through receiveAuthentication. The second
 * posts email and password straight to the sign-up API once the client IP is known. Each start
 * call stores the LoginCallback and a TokenManager backed by the activity's preferences in fields,
 * and a later start replaces them. A start call must therefore come before receiveAuthentication
 * or any HTTP callback. On the browser path the token is saved, then checked with the SDK's
 * validate call before success is reported.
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

class RegisterManager implements AuthManager {

    /**
     * Path segment that replaces whatever path the domain URI already has when the sign-up page
     * address is built.
     */
    private static final String PATH = "signup";
    private static final String TAG = RegisterManager.class.getSimpleName();
    private String domain;
    private H365SDK sdk;
    private H365Config config;
    private LoginCallback callback;
    private TokenManager tokenManager;

    RegisterManager(H365SDK sdk, H365Config config, String domain) {
        this.sdk = sdk;
        this.config = config;
        this.domain = domain;
    }

    /**
     * Browser sign-up. The result arrives later through receiveAuthentication, which reads the
     * callback and tokenManager set here.
     */
    void start(Activity activity, LoginCallback callback) {
        this.callback = callback;
        tokenManager = new TokenManager(new PreferenceStorage(activity));
        AuthenticationActivity.authenticate(activity, generateURI(activity));
    }

    /**
     * Direct sign-up. The form is posted only after the IP lookup answers, and the IP passed on
     * may be null. On success this path hands the response data to the callback without storing it
     * in tokenManager.
     */
    void start(Activity activity, String email, String password, LoginCallback callback) {
        this.callback = callback;
        tokenManager = new TokenManager(new PreferenceStorage(activity));
        SystemInfo.getIp(new SystemInfo.GetIpCallback() {
            @Override
            public void onGetIp(String ip) {
                callSignUp(email, password, ip, getSignUpCallback());
            }
        });
    }

    /**
     * Example: a domain of <domain>/anything becomes
     * <domain>/signup?merchantId=..&serviceId=..&callback=<deep link>&brand=..&model=..&ssaid=..,
     * with each value encoded by appendQueryParameter.
     */
    private Uri generateURI(Activity activity) {
        return Uri.parse(domain)
                .buildUpon()
                .path(PATH)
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
        // Each failure branch clears the stored token before reporting, so a stale token is not
        // read afterwards. Only a non-null token query parameter goes on to validation. An empty
        // token makes saveToken throw IllegalArgumentException, which lands in the catch below. A
        // non-hierarchical URI makes getQueryParameter throw, which also lands there.
        Uri uri = intent.getData();

        if (uri == null) {
            tokenManager.clearToken();
            callback.onFailure("The authentication is empty.");
        } else {
            try {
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

    /**
     * An empty exception string means validation succeeded. Success returns the token as re-read
     * from storage, which is the one saved just before validate was called.
     */
    private HttpCallback getValidateCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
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
     * The callback parameter shadows the LoginCallback field, so a JSON build error is reported
     * through this.callback rather than the HTTP callback.
     */
    private void callSignUp(String email, String password, String ip, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userEmail", email);
            jsonObject.put("password", password);
            jsonObject.put("deviceBrand", SystemInfo.getBrand());
            jsonObject.put("deviceModel", SystemInfo.getModel());
            jsonObject.put("clientIp", ip);

            H365API.signUp(domain, jsonObject, callback);
        }
        catch (JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    /**
     * Maps the parsed reply code to the LoginCallback, and only SUCCESS passes data on. That data
     * may be null when the reply had no "data" field. A body that is not JSON, or that lacks an
     * integer "code", gives "SignUp format error.".
     */
    private HttpCallback getSignUpCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                try {
                    SignUpResponse signUpResponse = SignUpResponse.parse(result.data);
                    switch (signUpResponse.getCode()) {
                        case SUCCESS:
                            callback.onSuccess(signUpResponse.getData());
                            break;
                        case ACCOUNT_ERROR:
                            callback.onFailure("SignUp account error.");
                            break;
                        case SIGN_UP_ERROR:
                            callback.onFailure("SignUp error.");
                            break;
                        default:
                            callback.onFailure("SignUp fails.");
                            break;
                    }
                } catch (JSONException e) {
                    callback.onFailure("SignUp format error.");
                }
            }
        };
    }
}
