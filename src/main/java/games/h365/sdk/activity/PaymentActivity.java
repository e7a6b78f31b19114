/*
 * Opens a payment page in an app browser and closes itself when the user comes back.
 * openPaymentURL passes the page URI and a payment id as extras. The first resume checks both and
 * launches the browser with the id sent as a paymentId header. Any later resume finishes the
 * activity, including one caused by a deep link delivered through onNewIntent. No result is passed
 * back from this activity.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

public class PaymentActivity extends Activity {
    public static final String CALLBACK_PATH = "payment";
    private static final String TAG = "PaymentActivity";
    private static final String EXTRA_URI = "games.h365.sdk.EXTRA_URI";
    private static final String EXTRA_PAYMENT_ID = "games.h365.sdk.EXTRA_PAYMENT_ID";

    private AppBrowser appBrowser;
    private boolean intentLaunched;

    public static void openPaymentURL(@NonNull Context source, @NonNull Uri openUri, @NonNull String paymentId) {
        Intent intent = new Intent(source, PaymentActivity.class);
        intent.putExtra(EXTRA_URI, openUri);
        intent.putExtra(EXTRA_PAYMENT_ID, paymentId);
        source.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // Ensure correct intent is available in onResume.
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset on every creation and not saved, so a recreated instance with the same
        // extras treats its intent as new.
        intentLaunched = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBrowser != null) {
            appBrowser.destroy();
            appBrowser = null;
        }
    }

    private void handleResumeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only one launch per instance: once the page has been opened, the next resume means the
        // user returned, and the activity closes.
        if (intentLaunched || extras == null) {
            finish();
            return;
        }

        Uri openUri = extras.getParcelable(EXTRA_URI);
        String paymentId = extras.getString(EXTRA_PAYMENT_ID);
        // The URI must be non-null and non-empty, and the payment id must be non-null and
        // non-empty, or nothing is opened.
        if (openUri == null || openUri.equals(Uri.EMPTY) || paymentId == null || paymentId.isEmpty()) {
            finish();
            return;
        }

        intentLaunched = true;
        launch(openUri, paymentId);
    }

    private void launch(Uri openUri, String paymentId) {
        Bundle headers = new Bundle();
        // The payment id travels as an HTTP header named paymentId rather than as a query
        // parameter.
        headers.putString("paymentId", paymentId);
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(openUri, headers);
    }
}
