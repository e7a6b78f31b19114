/*
 * Creates a payment order and then opens the resulting payment page. pay turns the order into a
 * JSON string, using Gson for PaymentData or taking a caller-supplied string, and waits for the
 * public IP lookup. It then adds merchant, service, deep-link return URL, device and IP fields and
 * posts the result with the access token through H365API.createPayment. openPaymentURL adds device
 * identifiers and an optional uuid to a page URL and hands it to PaymentActivity.
 */
package games.h365.sdk.payment;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;

import games.h365.sdk.H365Config;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.api.H365API;
import games.ecchi_gamer.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProvider {

    public void pay(final H365Config config, final String domain, final Activity activity,
                    final String token, PaymentData data, final HttpCallback callback) {
        final String paymentData = (new Gson()).toJson(data);
        pay(config, domain, activity, token, paymentData, callback);
    }

    /**
     * paymentData must be a JSON object text. Each added key overwrites a key of the same name
     * already in it. A parse failure is reported through the same HttpCallback with only exception
     * set, so callers handle one result shape for both kinds of failure.
     */
    public void pay(final H365Config config, final String domain, final Activity activity,
                    final String token, final String paymentData, final HttpCallback callback) {

        SystemInfo.getIp(new SystemInfo.GetIpCallback() {
            @Override
            public void onGetIp(String ip) {
                try {
                    JSONObject jsonObject = new JSONObject(paymentData);
                    jsonObject.put("merchantId", config.getMerchantId());
                    jsonObject.put("serviceId", config.getServiceId());
                    jsonObject.put("applicationUrl", DeepLinkHelper.getDeepLinkURL(activity, PaymentActivity.CALLBACK_PATH));
                    jsonObject.put("deviceBrand", SystemInfo.getBrand());
                    jsonObject.put("deviceModel", SystemInfo.getModel());
                    // When the IP lookup failed, ip is null, and put with a null value removes the
                    // key, so clientIp is left out of the request.
                    jsonObject.put("clientIp", ip);

                    H365API.createPayment(domain, token, jsonObject, callback);
                } catch (JSONException e) {
                    HttpResult result = new HttpResult();
                    result.exception = e.getMessage();
                    callback.onCallback(result);
                }

            }
        });
    }

    /**
     * Example: a url of .../pay?a=1 becomes .../pay?a=1&brand=..&model=..&ssaid=.. The uuid
     * parameter is appended last, and only when uuid is non-null and non-empty.
     */
    public void openPaymentURL(Activity activity, String url, String paymentId, String uuid) {
        Uri uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("ssaid", SystemInfo.getSSAID(activity))
                .build();
        if(uuid != null && !uuid.isEmpty()){
            uri = uri.buildUpon().appendQueryParameter("uuid", uuid).build();
        }

        PaymentActivity.openPaymentURL(activity, uri, paymentId);
    }
}
