package games.h365.sdk.appbrowser;

import android.net.Uri;
import android.os.Bundle;

/**
 * Where the SDK opens its web pages; destroy releases what the browser holds.
 */
public interface AppBrowser {
    void destroy();

    void launchUrl(Uri url);

    void launchUrl(Uri url, Bundle headers);
}
