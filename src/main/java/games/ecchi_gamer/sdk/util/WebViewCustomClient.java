/*
 * Intercepts WebView navigation: URLs that start with this app's deep-link prefix are kept from
 * loading in the WebView and sent as an Intent to DeepLinkActivity, while other URLs get the
 * default handling.
 */
package games.ecchi_gamer.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.ecchi_gamer.sdk.activity.DeepLinkActivity;

class WebViewCustomClient extends WebViewClient {
  private Activity activity;

  WebViewCustomClient(Activity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (isDeepLink(url)) {
      handleDeepLink(url);
      return true;
    }

    return super.shouldOverrideUrlLoading(view, url);
  }

  boolean isDeepLink(String url) {
    return url.startsWith(DeepLinkHelper.getDeepLinkURL(activity));
  }

  void handleDeepLink(String url) {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(activity, DeepLinkActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setData(uri);
    activity.startActivity(intent);
  }
}
