/*
 * Manages a Custom Tabs browser connection for one package. bind connects to that package's
 * service, then warms it up and opens a session once connected, and unbind releases the
 * connection. launchUrl builds a fresh intent on each call and does not use the session, so it
 * works whether or not bind has run.
 */
package games.h365.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabsController {

    private String packageName;
    private Context context;

    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mCustomTabsServiceConnection;

    public CustomTabsController(@NonNull Context context, @NonNull String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * The client and session fields are filled only inside the connection callback, which runs
     * after bindCustomTabsService has returned.
     */
    public void bind() {
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared here; the session field keeps its last value.
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(context, packageName, mCustomTabsServiceConnection);
    }

    /**
     * Calling this when bind never ran, or a second time, does nothing, because the null check
     * skips unbindService.
     */
    public void unbind() {
        if (mCustomTabsServiceConnection != null) {
            context.unbindService(mCustomTabsServiceConnection);
        }
        mCustomTabsServiceConnection = null;
    }

    public void launchUrl(Uri uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * The headers bundle travels in the browser's extra-headers extra, for the browser to add to
     * the request it makes.
     */
    public void launchUrl(Uri uri, Bundle headers) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
        customTabsIntent.launchUrl(context, uri);
    }
}
