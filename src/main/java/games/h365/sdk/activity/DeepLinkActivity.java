/*
 * Routes an incoming deep link by its last path segment: auth goes to AuthenticationActivity and
 * payment goes to PaymentActivity, each receiving the original URI as its data. Any other segment,
 * or a missing URI, starts nothing.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {
    private static String TAG = "DeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri != null) {
            String path = uri.getLastPathSegment();

            Intent intent = null;
            if (path != null && !path.isEmpty()) {
                intent = createIntentByLastPath(path);
            }

            if (intent != null) {
                // CLEAR_TOP together with SINGLE_TOP lets an existing target instance receive the
                // link through onNewIntent rather than being replaced, so its intentLaunched state
                // is kept.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    private Intent createIntentByLastPath(String path) {
        Intent intent = null;

        // Matching is an exact, case-sensitive string comparison against each activity's
        // CALLBACK_PATH, so the two constants must stay distinct.
        switch (path) {
            case AuthenticationActivity.CALLBACK_PATH:
                intent = new Intent(this, AuthenticationActivity.class);
                break;
            case PaymentActivity.CALLBACK_PATH:
                intent = new Intent(this, PaymentActivity.class);
                break;
        }

        return intent;
    }
}
