package games.h365.sdk.api;

import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpClient;

import java.util.Map;

public class ApiUtility {
    /**
     * path (may be null) is appended to domain as it is, then each query pair; apikey and body are
     * sent only when given.
     */
    public static void send(String domain, String path, Map<String, String> query, String apikey, String body, ApiMethod method, HttpCallback callback) {
        Uri.Builder builder = Uri.parse(domain).buildUpon();
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        if (query != null) {
            for (Map.Entry<String, String> pair : query.entrySet()) {
                builder.appendQueryParameter(pair.getKey(), pair.getValue());
            }
        }

        HttpClient client = new HttpClient();
        if (apikey != null) {
            client.setAuthorization(apikey);
        }
        if (body != null) {
            client.setBody(body);
        }

        if (method == ApiMethod.GET) {
            client.get(builder.build(), callback);
        } else {
            client.post(builder.build(), callback);
        }
    }
}
