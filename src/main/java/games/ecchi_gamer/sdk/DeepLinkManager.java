/*
 * Holds one callback statically between launching DeepLinkActivity and that activity returning an
 * intent, whose data URI is then handed to the callback.
 */
package games.ecchi_gamer.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.ecchi_gamer.sdk.activity.DeepLinkActivity;

public class DeepLinkManager {
    private static DeepLinkCallback callback;

    public static void openURL(Activity activity, String url, DeepLinkCallback deepLinkCallback) {
        callback = deepLinkCallback;
        DeepLinkActivity.launch(activity, url);
    }

    public static void receiveData(Intent intent) {
        if (callback != null) {
            Uri data = intent == null ? null : intent.getData();
            // A null intent or missing data gives an empty string, never null.
            String url = data != null ? data.toString() : "";
            callback.onSuccess(url);
        }
    }
}
