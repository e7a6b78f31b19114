/*
 * Static helpers that report device brand, model, time zone and Android ID, and that look up the
 * public IP address from the ipify service asynchronously. getIp answers through its callback,
 * passing null when the request fails or the reply cannot be parsed.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

    public interface GetIpCallback {
        void onGetIp(String ip);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getSSAID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sends a GET with format=json and reads the "ip" field of the JSON reply. The early return
     * needs both a non-200 status and a non-empty exception. A non-200 reply with an empty
     * exception still goes on to parsing, where a non-JSON body gives null.
     */
    public static void getIp(final GetIpCallback callback){
        HashMap<String, String> query = new HashMap<>();
        query.put("format", "json");
        ApiUtility.send("https://api.ipify.org", null, query, null, null, ApiMethod.GET,
                new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                if(result.statusCode != HttpURLConnection.HTTP_OK && !result.exception.isEmpty()){
                    callback.onGetIp(null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.data);
                    String ip = json.getString("ip");
                    callback.onGetIp(ip);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGetIp(null);
                }
            }
        });
    }
}
