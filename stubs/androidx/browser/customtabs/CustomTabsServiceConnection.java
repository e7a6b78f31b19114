/*
 * Stand-in for androidx.browser's CustomTabsServiceConnection (not served here): the
 * ServiceConnection given to bindService, handing a CustomTabsClient to its subclass.
 */
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        onCustomTabsServiceConnected(name, new CustomTabsClient());
    }
}
