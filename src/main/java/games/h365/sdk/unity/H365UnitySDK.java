/*
 * Static facade for a Unity host. init creates the single shared H365SDK and every other method
 * forwards to it, so init must run first. Calling init again replaces the shared instance for all
 * later calls.
 */
package games.h365.sdk.unity;

import android.app.Activity;

import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;

public class H365UnitySDK {

    private static H365SDK sdk;

    public static void init(Activity activity, String merchantId, String serviceId, String environment) {
        sdk = new H365SDK(activity, merchantId, serviceId, environment);
    }

    public static void register(LoginCallback callback) {
        sdk.register(callback);
    }

    public static void login(LoginCallback callback) {
        sdk.login(callback);
    }

    public static void logout(LogoutCallback callback) {
        sdk.logout(callback);
    }

    public static void validate(String accessToken, HttpCallback callback) {
        sdk.validate(accessToken, callback);
    }

    /**
     * The arguments reach H365SDK.pay with data first and token second, the reverse of this
     * method's own parameter order.
     */
    public static void pay(String accessToken, String data, HttpCallback callback) {
        sdk.pay(data, accessToken, callback);
    }

    public static void openPaymentURL(String url, String paymentId) {
        sdk.openPaymentURL(url, paymentId);
    }
}
