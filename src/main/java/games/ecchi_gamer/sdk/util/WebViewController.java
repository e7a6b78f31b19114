/*
 * Shows a full-screen WebView in its own activity, started through loadURL with the target URL and
 * optional headers packed into the Intent extras. onCreate builds and configures the WebView
 * inside a FrameLayout, onResume reads the extras and loads the URL once, guarded by urlLoaded,
 * and onDestroy flushes cookies and tears the WebView down. Missing extras or an empty URL finish
 * the activity at resume time. Link navigation goes through WebViewCustomClient, which diverts
 * deep links.
 */
package games.ecchi_gamer.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
  private static String TAG = "WebViewController";

  private static final String EXTRA_URL     = "games.ecchi_gamer.sdk.util.WebViewController.EXTRA_URL";
  private static final String EXTRA_HEADERS = "games.ecchi_gamer.sdk.util.WebViewController.EXTRA_HEADERS";

  /**
   * Same object as this; used for every UI-thread post and as the Context for the views.
   */
  private Activity activity;
  private WebView webView;
  private FrameLayout layout = null;
  /**
   * Set only after launchImpl issues loadUrl, so later resumes, such as returning from another
   * activity, do not reload the page.
   */
  private boolean urlLoaded;

  public static void loadURL(@NonNull Context context, @NonNull String url) {
    Intent intent = new Intent(context, WebViewController.class);
    intent.putExtra(EXTRA_URL, url);
    context.startActivity(intent);
  }

  /**
   * launchImpl reads the header Bundle back with getString, so only string values come through and
   * other types read as null.
   */
  public static void loadURL(@NonNull Context context, @NonNull String url, @NonNull Bundle header) {
    Intent intent = new Intent(context, WebViewController.class);
    intent.putExtra(EXTRA_URL, url);
    intent.putExtra(EXTRA_HEADERS, header);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    urlLoaded = false;
    activity = this;

    // onCreate already runs on the UI thread, so runOnUiThread executes initImpl immediately
    // rather than posting it.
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

    if (!urlLoaded) {
      handleResumeIntent(getIntent());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        destroyImpl();
      }
    });
  }

  private void handleResumeIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    // With no extras or no URL there is nothing to show, so the activity closes itself.
    if (extras == null) {
      finish();
      return;
    }

    final String url = extras.getString(EXTRA_URL);
    final Bundle headers = extras.getBundle(EXTRA_HEADERS);

    if (url == null || url.isEmpty()) {
      finish();
      return;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        launchImpl(url, headers);
      }
    });
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initImpl() {
    webView = new WebView(activity);

    // Enable WebView remote debugging for debuggable builds
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Any failure while looking up the flags is ignored, and debugging then stays off.
      try {
        String packageName = activity.getPackageName();
        int flags = activity.getPackageManager().getApplicationInfo(packageName, 0).flags;
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
          WebView.setWebContentsDebuggingEnabled(true);
        }
      } catch (Exception e) { }
    }

    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);
    webView.setWebViewClient(new WebViewCustomClient(activity));

    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Script in file URLs may not reach other files or other origins.
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setAllowFileAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);

    // The container is added once on top of the content view, and the WebView fills it.
    if (layout == null) {
      layout = new FrameLayout(activity);
      activity.addContentView(layout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      layout.setFocusable(true);
      layout.setFocusableInTouchMode(true);
    }

    layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
  }

  private void launchImpl(String url, Bundle headers) {
    if (headers == null) {
      webView.loadUrl(url);
    } else {
      // Bundle entries are copied into the String map that the header overload of loadUrl takes.
      Map<String, String> result = new HashMap<String, String>();
      for (String key : headers.keySet()) {
        result.put(key, headers.getString(key));
      }
      webView.loadUrl(url, result);
    }

    urlLoaded = true;
  }

  private void destroyImpl() {
    // Cookies are persisted before teardown: API 21+ uses CookieManager.flush, older releases use
    // CookieSyncManager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager.createInstance(activity).sync();
    }

    webView.stopLoading();
    // The WebView is detached from its parent before destroy, and the field is cleared afterwards.
    layout.removeView(webView);
    webView.destroy();
    webView = null;
  }
}
