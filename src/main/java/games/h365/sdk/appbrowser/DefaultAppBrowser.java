/*
 * An AppBrowser that opens URLs through a plain ACTION_VIEW intent, letting the system choose the
 * app that handles them. It holds no connection, so destroy has nothing to release.
 */
package games.h365.sdk.appbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import androidx.annotation.NonNull;

public class DefaultAppBrowser implements AppBrowser {
    private Context context;

    DefaultAppBrowser(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void launchUrl(Uri url) {
        Intent loadIntent = new Intent(Intent.ACTION_VIEW, url);
        context.startActivity(loadIntent);
    }

    @Override
    public void launchUrl(Uri url, Bundle headers) {
        Intent loadIntent = new Intent(Intent.ACTION_VIEW, url);
        // The headers travel as the Browser.EXTRA_HEADERS bundle, for the receiving browser to
        // send with the request.
        loadIntent.putExtra(Browser.EXTRA_HEADERS, headers);
        context.startActivity(loadIntent);
    }
}
