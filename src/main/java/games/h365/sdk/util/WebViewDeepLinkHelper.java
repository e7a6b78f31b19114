/*
 * Recognises URLs that start with the app's deep-link base URL and starts DeepLinkActivity from
 * the hosting activity with the URL as intent data. The match is a plain prefix test, so longer
 * paths and query strings also count as deep links.
 */
package games.h365.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.ecchi_gamer.sdk.util.DeepLinkHelper;
import games.h365.sdk.activity.DeepLinkActivity;

class WebViewDeepLinkHelper {

    private Activity activity;

    WebViewDeepLinkHelper(Activity activity) {
        this.activity = activity;
    }

    boolean isDeepLink(String url) {
        return url.startsWith(DeepLinkHelper.getDeepLinkURL(activity));
    }

    void handleDeepLink(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(activity, DeepLinkActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
