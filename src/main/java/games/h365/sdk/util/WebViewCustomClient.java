/*
 * Decides for each navigation inside the WebView whether the WebView loads it itself. URLs under
 * the app's deep-link prefix go to WebViewDeepLinkHelper. Schemes other than http, https, file and
 * javascript go to an external app when one can handle them. Everything else loads normally.
 */
package games.h365.sdk.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewCustomClient extends WebViewClient {

    private WebViewDeepLinkHelper webViewDeepLinkHelper;

    WebViewCustomClient(WebViewDeepLinkHelper webViewDeepLinkHelper) {
        this.webViewDeepLinkHelper = webViewDeepLinkHelper;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webViewDeepLinkHelper.isDeepLink(url)) {
            webViewDeepLinkHelper.handleDeepLink(url);
            return true;
        }

        // Handle all url which is not start with http(s).
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("javascript:")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivityInfo(view.getContext().getPackageManager(), 0) != null) {
                view.getContext().startActivity(intent);
            }

            return true; // Do not continue loading this URL.
        }

        return false; // Continue loading this URL.
    }

}
