/*
 * Public entry point that forwards a URL-opening request and its callback to DeepLinkManager.
 */
package games.ecchi_gamer.sdk;

import android.app.Activity;

public class DeepLink {
    public static void openURL(Activity activity, String url, DeepLinkCallback deepLinkCallback) {
        DeepLinkManager.openURL(activity, url, deepLinkCallback);
    }
}
