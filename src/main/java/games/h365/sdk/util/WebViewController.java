/*
 * Activity that shows one URI, with optional request headers, in a full-screen WebView. loadURL
 * starts it with the URI and headers as intent extras. onCreate builds and configures the WebView,
 * and the first onResume loads the URI or finishes the activity when none was passed.
 * WebViewCustomClient sends navigation to the app's deep-link prefix to DeepLinkActivity and other
 * non-web schemes to external apps. On destroy, cookies are persisted and the WebView is torn
 * down.
 */
package games.h365.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class WebViewController extends Activity {

    private static final String EXTRA_URI = "games.h365.sdk.util.WebViewController.EXTRA_URI";
    private static final String EXTRA_HEADERS = "games.h365.sdk.util.WebViewController.EXTRA_HEADERS";

    private static String TAG = WebViewController.class.getSimpleName();

    private FrameLayout layout = null;
    private Activity activity;
    private WebView webView;
    /**
     * Set only by launchImpl, so the URI is loaded once per activity instance. Later resumes, such
     * as returning from an external app, do not reload the page.
     */
    private boolean urlLoaded;

    public static void loadURL(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URI, uri);
        context.startActivity(intent);
    }

    public static void loadURL(@NonNull Context context, @NonNull Uri uri, @NonNull Bundle headers) {
        Intent intent = new Intent(context, WebViewController.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_HEADERS, headers);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlLoaded = false;
        activity = this;
        // onCreate already runs on the UI thread, so runOnUiThread runs initImpl at once. This
        // guarantees that webView exists before onResume calls launchImpl.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initImpl();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against reloading on every resume. Until launchImpl runs, each resume tries
        // again.
        if(!urlLoaded){
            handleResumeIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs destroyImpl immediately for the same reason as in onCreate. This relies on initImpl
        // having created webView and layout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyImpl();
            }
        });
    }

    /**
     * Finishes without loading when the intent has no extras or the URI is missing or equal to
     * Uri.EMPTY. Headers may be absent, in which case launchImpl loads the page without extra
     * headers.
     */
    private void handleResumeIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (null == extras) {
            finish(); // nothing to do here
        } else {
            final Uri uri = extras.getParcelable(EXTRA_URI);
            final Bundle headers = extras.getBundle(EXTRA_HEADERS);
            if(null == uri || uri.equals(Uri.EMPTY)){
                finish();
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchImpl(uri, headers);
                    }
                });
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initImpl() {
        webView = new WebView(activity);
        // Remote WebView debugging is turned on only for debuggable builds of the host app. Any
        // failure in the lookup just leaves debugging off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String packageName = activity.getPackageName();
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, 0);
                if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (Exception e) {
            }
        }
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        WebViewDeepLinkHelper deepLinkHelper = new WebViewDeepLinkHelper(activity);
        webView.setWebViewClient(new WebViewCustomClient(deepLinkHelper));

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // JavaScript is enabled, while cross-origin access from file URLs is switched off on API
        // 16 and above.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // The container is created and attached to the activity only once. The WebView is then
        // added to it to fill the whole screen.
        if (null == layout) {
            layout = new FrameLayout(activity);
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
        layout.addView(webView, lp);
    }

    /**
     * Header values are read with getString, so a bundle entry that is not a String becomes null
     * in the map.
     */
    private void launchImpl(Uri uri, Bundle headers) {
        String url = uri.toString();
        if (null ==headers) {
            webView.loadUrl(url);
        }
        else {
            final Map<String, String> headersMap = new HashMap<>();
            for (String headerKey : headers.keySet()) {
                headersMap.put(headerKey, headers.getString(headerKey));
            }
            webView.loadUrl(url, headersMap);
        }

        // Set after the load call, so onResume skips handleResumeIntent from now on.
        urlLoaded = true;
    }

    /**
     * Cookies are written out first, so cookies set by the page outlive this WebView. Lollipop and
     * above use CookieManager.flush and older versions use CookieSyncManager. The view is then
     * stopped, detached from its layout and destroyed.
     */
    private void destroyImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(activity).sync();
        }
        webView.stopLoading();
        layout.removeView(webView);
        webView.destroy();
        webView = null;
    }
}
