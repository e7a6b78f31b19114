/*
 * An AppBrowser backed by a CustomTabsController. The constructor binds the controller at once,
 * launches are forwarded to it, and destroy unbinds it and drops the reference.
 */
package games.h365.sdk.appbrowser;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import games.h365.sdk.util.CustomTabsController;

public class CustomTabsAppBrowser implements AppBrowser {
    private CustomTabsController customTabsController;

    CustomTabsAppBrowser(@NonNull Context context, @NonNull String packageName) {
        customTabsController = new CustomTabsController(context, packageName);
        customTabsController.bind();
    }

    @Override
    public void destroy() {
        customTabsController.unbind();
        // After destroy, launchUrl must not be called, because the controller field is then null.
        customTabsController = null;
    }

    @Override
    public void launchUrl(Uri url) {
        customTabsController.launchUrl(url);
    }

    @Override
    public void launchUrl(Uri url, Bundle headers) {
        customTabsController.launchUrl(url, headers);
    }
}
