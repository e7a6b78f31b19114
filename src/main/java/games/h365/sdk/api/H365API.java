/*
 * Thin wrappers over ApiUtility.send for the user and payment endpoints. Each one passes the
 * domain, a relative path, an optional query map, an optional API key, an optional JSON body and
 * the HTTP method, and hands the callback straight through. The POST calls serialize the given
 * JSON as the body. The profile call sends no body and turns the JSON into query parameters
 * instead.
 */
package games.h365.sdk.api;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H365API {
    public static void signUp(String domain, JSONObject param, HttpCallback callback) {
        // signUp and login pass a null key; the other calls take the key from their caller.
        ApiUtility.send(domain, "user/signup", null, null, param.toString(), ApiMethod.POST, callback);
    }

    public static void login(String domain, JSONObject param, HttpCallback callback) {
        ApiUtility.send(domain, "user/login", null, null, param.toString(), ApiMethod.POST, callback);
    }

    public static void authentication(String domain, JSONObject param, String apikey, HttpCallback callback) {
        ApiUtility.send(domain, "user/authentication", null, apikey, param.toString(), ApiMethod.POST, callback);
    }

    public static void logout(String domain, JSONObject param, String apikey, HttpCallback callback) {
        ApiUtility.send(domain, "user/logout", null, apikey, param.toString(), ApiMethod.POST, callback);
    }

    public static void getUserProfile(String domain, String apikey, JSONObject param, HttpCallback callback) {
        try {
            HashMap<String, String> query = new HashMap<>();
            // Each top-level key becomes one query parameter holding the value's string form; for
            // example {"merchantId":"m1"} gives merchantId=m1.
            Iterator<String> it = param.keys();
            while (it.hasNext()) {
                String k = it.next();
                query.put(k, param.getString(k));
            }
            ApiUtility.send(domain, "user/profile", query, apikey, null, ApiMethod.GET, callback);
        } catch (JSONException e) {
            // A conversion failure reaches the caller as an HttpResult with only exception set, so
            // success and failure both come through the same callback.
            HttpResult result = new HttpResult();
            result.exception = e.getMessage();
            callback.onCallback(result);
        }
    }

    public static void createPayment(String domain, String apikey, JSONObject param, HttpCallback callback) {
        ApiUtility.send(domain, "payment", null, apikey, param.toString(), ApiMethod.POST, callback);
    }
}
