/*
 * Runs the browser round trip for sign-in and sign-out. authenticate starts this activity with an
 * authorize URI, and the first resume opens that URI in an app browser. The next resume hands
 * whatever intent is current to AuthProvider and finishes. The intentLaunched flag decides which
 * of these two steps a resume performs, and it survives recreation through the saved instance
 * state. A deep-link return arrives through onNewIntent, which replaces the intent that onResume
 * reads.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.auth.AuthProvider;

public class AuthenticationActivity extends Activity {
    public static final String CALLBACK_PATH = "auth";
    private static final String TAG = "AuthenticationActivity";
    private static final String EXTRA_AUTHORIZE_URI = "games.h365.sdk.activity.EXTRA_AUTHORIZE_URI";
    private static final String EXTRA_INTENT_LAUNCHED = "games.h365.sdk.activity.EXTRA_INTENT_LAUNCHED";

    private AppBrowser appBrowser;
    private boolean intentLaunched;

    public static void authenticate(@NonNull Context source, @NonNull Uri authorizeUri) {
        Intent intent = new Intent(source, AuthenticationActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URI, authorizeUri);
        // CLEAR_TOP removes any activities stacked above an existing instance of this activity
        // before the new launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        source.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // Ensure correct intent is available in onResume.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated activity from opening the authorize URI a
            // second time while the browser is still in front.
            intentLaunched = savedInstanceState.getBoolean(EXTRA_INTENT_LAUNCHED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INTENT_LAUNCHED, intentLaunched);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever the app browser holds, such as a bound Custom Tabs service, when the
        // activity goes away.
        if (appBrowser != null) {
            appBrowser.destroy();
            appBrowser = null;
        }
    }

    private void handleResumeIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // With no browser launched yet and no extras, there is no URI to open, so the activity
        // just closes.
        if (!intentLaunched && extras == null) {
            finish();
            return;
        }

        if (!intentLaunched) {
            Uri authorizeUri = extras.getParcelable(EXTRA_AUTHORIZE_URI);
            if (authorizeUri == null || authorizeUri.equals(Uri.EMPTY)) {
                finish();
                return;
            }

            intentLaunched = true;
            launchAuthentication(authorizeUri);
        } else {
            // Runs on the resume after the browser step. If the user backs out of the browser
            // without a redirect, getIntent is still the original launch intent, whose data is
            // null, so LoginManager reports "The authentication is empty."
            deliverAuthentication(intent);
            finish();
        }
    }

    private void launchAuthentication(Uri authorizeUri) {
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(authorizeUri);
    }

    private void deliverAuthentication(Intent intent) {
        AuthProvider.deliverAuthentication(intent);
    }
}
