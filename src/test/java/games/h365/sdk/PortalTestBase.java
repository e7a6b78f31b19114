/*
 * Common base for the SDK tests under Robolectric. Before each test it starts a Portal for
 * MERCHANT and SERVICE, creates a bare Activity and builds an H365SDK in "sandbox" on it; after
 * each test the Portal is stopped. The helpers cover the frequent steps: signing up, validating,
 * writing and reading the token the SDK keeps, waiting for tracker hits, taking started intents
 * and finding a WebView.
 */
package games.h365.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/** A game's Activity with an H365SDK in the sandbox, against a fresh portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    /**
     * Given both to the Portal and to the SDK; an SDK built with any other merchant id fails
     * authentication, as H365SDKTest shows.
     */
    protected static final String MERCHANT = "merchant-1";
    protected static final String SERVICE = "service-1";

    protected Portal portal;
    protected Activity activity;
    protected H365SDK sdk;

    @Before
    public void startPortal() throws IOException {
        portal = Portal.start(MERCHANT, SERVICE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built only once the Portal runs, because constructing the SDK already sends its init
        // hit.
        sdk = new H365SDK(activity, MERCHANT, SERVICE, "sandbox");
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Signs a new user up through the API and returns the access token. */
    protected String signUp(String email, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        sdk.register(email, password, outcome);
        // token() cuts the first nine characters of the outcome text, and "failure: " is also nine
        // long, so a failed sign-up returns its reason as if it were a token. If no answer came at
        // all, cutting "null" throws.
        return outcome.token();
    }

    /** Validates the token and returns the uuid of the profile. */
    protected String validate(String token) throws Exception {
        Outcome profile = new Outcome();
        sdk.validate(token, profile);
        // Reads data.uuid from the response body; if validation failed, parsing or the lookups
        // throw JSONException.
        return new JSONObject(((HttpResult) profile.get()).data).getJSONObject("data").getString("uuid");
    }

    /** Stores the token as a finished web login leaves it. */
    protected void storeToken(String token) {
        // Same preferences file and key that storedToken reads; commit writes synchronously, so
        // the SDK sees the value at once.
        activity.getSharedPreferences("games.h365.sdk.auth.PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putString("games.h365.sdk.auth.TOKEN", token).commit();
    }

    /** The token the SDK keeps, or null. */
    protected String storedToken() {
        return activity.getSharedPreferences("games.h365.sdk.auth.PREFERENCES_NAME", Context.MODE_PRIVATE)
                .getString("games.h365.sdk.auth.TOKEN", null);
    }

    /**
     * Hits reach the Portal asynchronously, so this checks the recorded hits every 10 ms for up to
     * 1000 rounds, about ten seconds. It returns the first match, or null once time runs out.
     */
    protected Map<String, String> awaitHit(Predicate<Map<String, String>> wanted) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (Map<String, String> hit : portal.hits) {
                if (wanted.test(hit)) {
                    return hit;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    protected static Intent nextStarted() {
        // Takes started intents in the order they were started and returns null when none are
        // left; tests use that null to prove no page was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null.
     */
    protected static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
