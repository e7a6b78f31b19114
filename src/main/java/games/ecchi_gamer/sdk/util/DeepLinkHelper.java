/*
 * Builds deep-link URLs from a fixed scheme and host plus the calling app's package name, with an
 * optional trailing path segment.
 */
package games.ecchi_gamer.sdk.util;

import android.app.Activity;

import androidx.annotation.NonNull;

public class DeepLinkHelper {
  private static final String DEEP_LINK_SCHEME = "ecchigamer";
  private static final String DEEP_LINK_HOST   = "deeplink.example";

  public static String getDeepLinkURL(Activity activity) {
    return getDeepLinkURL(activity, "");
  }

  public static String getDeepLinkURL(Activity activity, @NonNull String param) {
    String packageName = activity.getPackageName();

    if (param.isEmpty()) {
      return String.format("%s://%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, packageName);
    }

    return String.format("%s://%s/%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, packageName, param);
  }
}
