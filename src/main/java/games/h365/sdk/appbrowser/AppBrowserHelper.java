package games.h365.sdk.appbrowser;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;

public class AppBrowserHelper {
    /**
     * Custom Tabs of the browser that offers the service, else the default browser.
     */
    public static AppBrowser getAppBrowser(@NonNull Context context) {
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName != null) {
            return new CustomTabsAppBrowser(context, packageName);
        }

        return new DefaultAppBrowser(context);
    }
}
