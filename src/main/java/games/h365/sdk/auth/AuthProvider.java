/*
 * Entry point for register, login, logout and session validation. Each flow creates a manager,
 * stores it in the static authManagerInstance and starts it. When AuthenticationActivity later
 * resumes from the browser, deliverAuthentication passes its intent to that stored manager once.
 * validate looks up the client IP and requests the user profile with the API key. It then records
 * the returned uuid in the shared AuthInfo and the analytics helper before forwarding the result.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import games.h365.sdk.H365Config;
import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.api.H365API;
import games.h365.sdk.util.SystemInfo;
import games.h365.sdk.util.matomo.MatomoHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProvider {
    /**
     * Static, so that AuthenticationActivity can reach it without an AuthProvider instance. Only
     * the most recently started flow is kept, so starting a second flow before the first returns
     * sends the browser result to the second.
     */
    private static AuthManager authManagerInstance;
    private AuthInfo authInfo = new AuthInfo();

    public static void deliverAuthentication(Intent intent) {
        if (authManagerInstance != null) {
            authManagerInstance.receiveAuthentication(intent);
            // Clearing after delivery makes any repeated activity result a no-op until a new flow
            // starts.
            authManagerInstance = null;
        }
    }

    public void register(H365SDK sdk, H365Config config, String domain, Activity activity, LoginCallback callback) {
        RegisterManager manager = new RegisterManager(sdk, config, domain);
        authManagerInstance = manager;
        manager.start(activity, callback);
    }

    public void register(H365SDK sdk, H365Config config, String domain, Activity activity, String email, String password, LoginCallback callback) {
        RegisterManager manager = new RegisterManager(sdk, config, domain);
        authManagerInstance = manager;
        manager.start(activity, email, password, callback);
    }

    public void login(H365SDK sdk, H365Config config, String domain, Activity activity, LoginCallback callback) {
        LoginManager manager = new LoginManager(sdk, config, domain);
        authManagerInstance = manager;
        manager.start(activity, callback);
    }

    public void login(H365SDK sdk, H365Config config, String domain, Activity activity, String email, String password, LoginCallback callback) {
        LoginManager manager = new LoginManager(sdk, config, domain);
        authManagerInstance = manager;
        manager.start(activity, email, password, callback);
    }

    public void logout(String domain, Activity activity, LogoutCallback callback) {
        LogoutManager manager = new LogoutManager(domain);
        authManagerInstance = manager;
        // The user id comes from the last validate call and may be null before any validation;
        // LogoutManager then leaves uuid off the URI.
        manager.start(activity, authInfo.getUserId(), callback);
    }

    public void logout(String domain, Activity activity, String apikey, LogoutCallback callback) {
        LogoutManager manager = new LogoutManager(domain);
        authManagerInstance = manager;
        manager.startAPI(activity, apikey, callback);
    }

    public void validate(H365Config config, String domain, String apikey, HttpCallback callback) {
        HttpCallback finishValidateCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                try {
                    // Expects {"data":{"uuid":...}}. Any parse error, including a missing data
                    // object, leaves the previous user id untouched, and the raw result still
                    // reaches the caller.
                    JSONObject json = new JSONObject(result.data);
                    String uuid = json.getJSONObject("data").getString("uuid");
                    authInfo.setUserId(uuid);
                    MatomoHelper.getInstance().setUserId(uuid);
                } catch (JSONException e) { }

                callback.onCallback(result);
            }
        };

        // The profile request is sent only after the IP lookup calls back, since clientIp is one
        // of its query parameters.
        SystemInfo.getIp(new SystemInfo.GetIpCallback() {
            @Override
            public void onGetIp(String clientIp) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("merchantId", config.getMerchantId());
                    param.put("serviceId", config.getServiceId());
                    param.put("deviceBrand", SystemInfo.getBrand());
                    param.put("deviceModel", SystemInfo.getModel());
                    param.put("clientIp", clientIp);
                    H365API.getUserProfile(domain, apikey, param, finishValidateCallback);
                } catch (JSONException e) {
                    HttpResult result = new HttpResult();
                    result.exception = e.getMessage();
                    callback.onCallback(result);
                }
            }
        });
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }
}
