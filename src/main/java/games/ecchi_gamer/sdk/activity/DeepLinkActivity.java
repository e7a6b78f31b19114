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

    public static void launch(@NonNull final Context context, @NonNull final String str) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URL, str);
        // SINGLE_TOP | CLEAR_TOP (0x20000000 | 0x04000000). The returning link reaches this
        // instance through onNewIntent instead of creating a new activity.
        intent.addFlags(603979776);
        context.startActivity(intent);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, onResume would read the original launch intent and miss the returned data.
        setIntent(intent);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            this.intentLaunched = bundle.getBoolean(EXTRA_INTENT_LAUNCHED, false);
        }
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved across recreation so a restored activity delivers instead of loading the URL
        // again.
        bundle.putBoolean(EXTRA_INTENT_LAUNCHED, this.intentLaunched);
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }

    /**
     * The first resume with a non-empty URL loads it. Any later resume delivers the current intent
     * and finishes.
     */
    private void handleResumeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!this.intentLaunched && extras == null) {
            finish();
        } else if (!this.intentLaunched) {
            String string = extras.getString(EXTRA_AUTHORIZE_URL);
            if (string != null && !string.isEmpty()) {
                this.intentLaunched = true;
                launchURL(string);
            } else {
                finish();
            }
        } else {
            // If resumed with the original launch intent, it carries no data, so the callback
            // receives "".
            deliverData(intent);
            finish();
        }
    }

    private void launchURL(String str) {
        WebViewController.loadURL(this, str);
    }

    private void deliverData(Intent intent) {
        DeepLinkManager.receiveData(intent);
    }
}
