/*
 * Stand-in for androidx.browser's CustomTabsClient, which no registry here serves: the members the
 * SDK calls, written from its callers. It finds and binds a browser's Custom Tabs service through
 * the platform; warmup and sessions are not passed to the browser.
 */
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class CustomTabsClient {
    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * The first package, among packages (any when null), that offers the Custom Tabs service, or
     * null when none does.
     */
    public static String getPackageName(Context context, List<String> packages) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(ACTION_CUSTOM_TABS_CONNECTION), 0);
        for (ResolveInfo info : services) {
            String packageName = info.serviceInfo.packageName;
            if (packages == null || packages.contains(packageName)) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * The browser is not asked to warm up here, so this reports that nothing was sent.
     */
    public boolean warmup(long flags) {
        return false;
    }

    public CustomTabsSession newSession(Object callback) {
        return new CustomTabsSession();
    }
}
