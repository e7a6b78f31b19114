/*
 * Opens a URL once and reports the link that comes back. On the first resume it reads the URL
 * extra, sets the launched flag and loads the URL through WebViewController; on a later resume it
 * passes the current intent to DeepLinkManager and finishes. The flag is saved in the instance
 * state, so a recreated activity delivers instead of loading again.
 */
package games.ecchi_gamer.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import games.ecchi_gamer.sdk.DeepLinkManager;
import games.ecchi_gamer.sdk.util.WebViewController;

public class DeepLinkActivity extends Activity {
    private static final String EXTRA_AUTHORIZE_URL = "games.ecchi_gamer.sdk.activity.EXTRA_AUTHORIZE_URL";
    private static final String EXTRA_INTENT_LAUNCHED = "games.ecchi_gamer.sdk.activity.EXTRA_INTENT_LAUNCHED";
    private static final String TAG = "DeepLinkActivity";
    private boolean intentLaunched;

    public static void launch(@NonNull final Context context, @NonNull final String url) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URL, url);
        // The returning link reaches this instance through onNewIntent instead of creating a new
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume hand the returning link, not the
        // original launch intent, to deliverData.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.intentLaunched = savedInstanceState.getBoolean(EXTRA_INTENT_LAUNCHED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INTENT_LAUNCHED, this.intentLaunched);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }

    private void handleResumeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras there is no URL to open, so the activity closes without calling back.
        if (!this.intentLaunched && extras == null) {
            finish();
        } else if (!this.intentLaunched) {
            String url = extras.getString(EXTRA_AUTHORIZE_URL);
            if (url != null && !url.isEmpty()) {
                // Set before loading so the next resume, including after recreation, takes the
                // delivery branch.
                this.intentLaunched = true;
                launchURL(url);
            } else {
                // An empty or missing URL string also ends the activity with no callback.
                finish();
            }
        } else {
            deliverData(intent);
            finish();
        }
    }

    private void launchURL(String url) {
        WebViewController.loadURL(this, url);
    }

    private void deliverData(Intent intent) {
        DeepLinkManager.receiveData(intent);
    }
}
