/*
 * Tests the SDK jobs that leave the app. Register, login and logout called without credentials
 * open a portal page through AuthenticationActivity, and openPaymentURL opens one through
 * PaymentActivity. Each test plays the browser itself: open() takes the activity the SDK started
 * and the VIEW intent that activity fired, browse() submits the page to the Portal and reads the
 * redirect, and returnTo() delivers that redirect as Android would, through DeepLinkActivity, to
 * the waiting activity. The tests then check the callback result, the token kept in preferences,
 * the tracker hits and whether the activity finishes.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.activity.DeepLinkActivity;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.util.WebViewController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The jobs that open a portal page in the app browser and come back by the app's deep link. */
public class WebFlowTest extends PortalTestBase {
    /**
     * Return link that auth pages carry as their "callback" parameter; DeepLinkActivity routes
     * links under it to AuthenticationActivity.
     */
    private static final String AUTH_LINK = "ecchigamer://deeplink.example/games.h365.sdk/auth";
    /**
     * URL-encoded credentials matching the user that the tests create with signUp.
     */
    private static final String FORM = "email=ann%40example.com&password=secret";

    /** Starts the activity the SDK asked for, which opens its page; returns it with the page's intent in view[0]. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent[] view) {
        // The first started intent must be the SDK's own activity; the page's VIEW intent only
        // appears once that activity has been set up.
        Intent started = nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        view[0] = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        return controller;
    }

    /** The browser's part: opens the page with a form or a paymentId header and returns its redirect. */
    private static String browse(Uri page, String form, String paymentId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        // Redirects are not followed, so the 302's Location, which is the return link, can be read
        // and handed back by the test.
        connection.setInstanceFollowRedirects(false);
        if (paymentId != null) {
            // Same header the app browser attaches through Browser.EXTRA_HEADERS.
            connection.setRequestProperty("paymentId", paymentId);
        }
        if (form != null) {
            // Turning on output makes the connection send a POST with the form; without a form the
            // page is fetched with a GET.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Sends the return link as the browser would: Android resolves it to DeepLinkActivity, which hands it on. */
    private static Intent handBack(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Fails if the app's intent filters stop resolving the link to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // create alone is enough, because DeepLinkActivity starts the target activity during
        // onCreate; that started intent is returned.
        Robolectric.buildActivity(DeepLinkActivity.class, view).create();
        return nextStarted();
    }

    private static void returnTo(ActivityController<?> waiting, String link) {
        // Follows the lifecycle of a page shown on top and then left: the link arrives through
        // newIntent before restart and resume, so the activity has it when it resumes.
        waiting.pause().stop().newIntent(handBack(link)).restart().resume();
    }

    @Test
    public void signUpPageGivesTheReturnedTokenAfterValidation() throws Exception {
        Outcome outcome = new Outcome();
        // With no credentials, register opens the sign-up page instead of calling the API.
        sdk.register(outcome);
        Intent[] view = new Intent[1];
        ActivityController<AuthenticationActivity> auth = open(AuthenticationActivity.class, view);
        Uri page = view[0].getData();
        assertEquals("/signup", page.getPath());
        assertEquals(MERCHANT, page.getQueryParameter("merchantId"));
        assertEquals(SERVICE, page.getQueryParameter("serviceId"));
        // The page is told to return to AUTH_LINK, with the game's ids alongside.
        assertEquals(AUTH_LINK, page.getQueryParameter("callback"));

        String link = browse(page, FORM, null);
        returnTo(auth, link);
        // The callback gets exactly the token from the redirect's query, once the SDK has
        // validated it.
        assertEquals("success: " + Uri.parse(link).getQueryParameter("token"), outcome.get());
        assertTrue(auth.get().isFinishing());
        // The web sign-up is tracked under "android webview", unlike the API sign-up.
        assertNotNull(awaitHit(hit -> "android webview".equals(hit.get("e_c")) && "signup_success".equals(hit.get("e_a"))));
    }

    @Test
    public void loginPageGivesTheReturnedTokenAndAStoredTokenIsOnlyValidated() throws Exception {
        signUp("ann@example.com", "secret");
        Outcome outcome = new Outcome();
        sdk.login(outcome);
        Intent[] view = new Intent[1];
        ActivityController<AuthenticationActivity> auth = open(AuthenticationActivity.class, view);
        assertEquals("/login", view[0].getData().getPath());
        assertEquals(AUTH_LINK, view[0].getData().getQueryParameter("callback"));
        String link = browse(view[0].getData(), FORM, null);
        returnTo(auth, link);
        String token = Uri.parse(link).getQueryParameter("token");
        assertEquals("success: " + token, outcome.get());

        Outcome again = new Outcome();
        // The stored token is only validated: the same token comes back and no page is opened.
        sdk.login(again);
        assertEquals("success: " + token, again.get());
        assertNull(nextStarted());
    }

    @Test
    public void aReturnLinkWithoutTokenFailsSignUpAndLogin() throws Exception {
        Outcome signUp = new Outcome();
        sdk.register(signUp);
        // A return link with no token fails with the same reason for sign-up and for login, and
        // nothing is stored.
        returnTo(open(AuthenticationActivity.class, new Intent[1]), AUTH_LINK);
        assertEquals("failure: The authentication is invalid.", signUp.get());

        Outcome login = new Outcome();
        sdk.login(login);
        returnTo(open(AuthenticationActivity.class, new Intent[1]), AUTH_LINK);
        assertEquals("failure: The authentication is invalid.", login.get());
        assertNull(storedToken());
    }

    @Test
    public void aTokenThePortalRejectsFailsSignUpAndLoginAndIsNotKept() throws Exception {
        Outcome signUp = new Outcome();
        sdk.register(signUp);
        // A token the Portal rejects fails sign-up and is not kept.
        returnTo(open(AuthenticationActivity.class, new Intent[1]), AUTH_LINK + "?token=unknown");
        assertEquals("failure: The authentication is invalid.", signUp.get());
        assertNull(storedToken());

        // A stored token the Portal does not know fails login without opening a page, and it is
        // removed from preferences.
        storeToken("expired");
        Outcome login = new Outcome();
        sdk.login(login);
        assertEquals("failure: The authentication is invalid.", login.get());
        assertNull(storedToken());
    }

    @Test
    public void aRecreatedLoginActivityDeliversTheReturnLink() throws Exception {
        signUp("ann@example.com", "secret");
        Outcome outcome = new Outcome();
        sdk.login(outcome);
        Intent[] view = new Intent[1];
        ActivityController<AuthenticationActivity> auth = open(AuthenticationActivity.class, view);
        Bundle saved = new Bundle();
        // Saving state and destroying the activity mimics the system dropping it while the page is
        // in front.
        auth.pause().stop().saveInstanceState(saved).destroy();

        Intent returned = handBack(browse(view[0].getData(), FORM, null));
        // The activity recreated from that state with the returned link still reaches the waiting
        // flow's callback.
        Robolectric.buildActivity(AuthenticationActivity.class, returned).create(saved).start().resume();
        assertTrue(String.valueOf(outcome.get()).startsWith("success: "));

        // As after the app's process has ended: no flow waits for the link, and the activity only closes.
        assertTrue(Robolectric.buildActivity(AuthenticationActivity.class, returned).create(saved).start().resume().get().isFinishing());
    }

    @Test
    public void logoutPageCarriesTheUuidAndItsReturnLinkClearsTheToken() throws Exception {
        String token = signUp("ann@example.com", "secret");
        storeToken(token);
        // validate must run before logout, because the logout page carries the uuid found by
        // validation.
        String uuid = validate(token);

        Outcome logout = new Outcome();
        sdk.logout(logout);
        Intent[] view = new Intent[1];
        ActivityController<AuthenticationActivity> auth = open(AuthenticationActivity.class, view);
        // The logout page is marked with logout=true and carries that uuid.
        assertEquals("true", view[0].getData().getQueryParameter("logout"));
        assertEquals(uuid, view[0].getData().getQueryParameter("uuid"));
        // No form and no header: the logout page is fetched with a plain GET.
        returnTo(auth, browse(view[0].getData(), null, null));
        assertEquals("success: ", logout.get());
        assertNull(storedToken());

        Outcome without = new Outcome();
        // With no stored token, logout answers at once and opens no page.
        sdk.logout(without);
        assertTrue(without.came());
        assertNull(nextStarted());
    }

    /** Opens the page of a new payment of a logged-in user; returns the PaymentActivity with the page's intent in view[0]. */
    private ActivityController<PaymentActivity> openPayment(Intent[] view) throws Exception {
        // Validates before paying so the payment page can carry the user's uuid.
        String token = signUp("ann@example.com", "secret");
        validate(token);
        Outcome pay = new Outcome();
        sdk.pay("{\"orderId\":\"order-1\"}", token, pay);
        JSONObject payment = new JSONObject(((HttpResult) pay.get()).data).getJSONObject("data");
        // The created payment's url and paymentId, read from the response data, are what
        // openPaymentURL needs.
        sdk.openPaymentURL(payment.getString("url"), payment.getString("paymentId"));
        return open(PaymentActivity.class, view);
    }

    @Test
    public void paymentPageCarriesTheDeviceAndUserAndItsReturnLinkClosesIt() throws Exception {
        // This device id is expected back as the page's "ssaid" parameter.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ssaid-1");
        Intent[] view = new Intent[1];
        ActivityController<PaymentActivity> payment = openPayment(view);
        Uri page = view[0].getData();
        assertEquals(Build.BRAND, page.getQueryParameter("brand"));
        assertEquals(Build.MODEL, page.getQueryParameter("model"));
        assertEquals("ssaid-1", page.getQueryParameter("ssaid"));
        assertFalse(page.getQueryParameter("uuid").isEmpty());
        String paymentId = view[0].getBundleExtra(Browser.EXTRA_HEADERS).getString("paymentId");
        // No browser offers Custom Tabs here, so the page opens without a Custom Tabs session and
        // the header travels only in EXTRA_HEADERS.
        assertFalse(view[0].hasExtra("android.support.customtabs.extra.SESSION"));

        // The Portal's redirect for this paymentId is delivered, and PaymentActivity then closes.
        returnTo(payment, browse(page, null, paymentId));
        assertTrue(payment.get().isFinishing());
    }

    @Test
    public void pagesOpenInCustomTabsWhereABrowserOffersThem() throws Exception {
        ComponentName tabs = new ComponentName("browser.example", "browser.example.TabsService");
        // Registers a service answering the Custom Tabs action, so the SDK finds a browser that
        // offers them and opens the page in Custom Tabs.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        Intent[] view = new Intent[1];
        ActivityController<PaymentActivity> payment = openPayment(view);
        assertTrue(view[0].hasExtra("android.support.customtabs.extra.SESSION"));
        assertNotNull(view[0].getBundleExtra(Browser.EXTRA_HEADERS).getString("paymentId"));
        // Opening in Custom Tabs binds one service connection; destroying PaymentActivity leaves
        // exactly that one unbound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        payment.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void inAppWebViewLoadsWithHeadersAndHandsTheAppsDeepLinkOn() {
        Bundle headers = new Bundle();
        headers.putString("paymentId", "P1");
        // loadURL starts WebViewController, which loads the URL with the given headers.
        WebViewController.loadURL(activity, Uri.parse("https://swww.game-portal.example/payment/P1"), headers);
        WebViewController controller = Robolectric.buildActivity(WebViewController.class, nextStarted()).setup().get();
        WebView webView = findWebView(controller.getWindow().getDecorView());
        assertEquals("https://swww.game-portal.example/payment/P1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("P1", shadowOf(webView).getLastAdditionalHttpHeaders().get("paymentId"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Links on the web keep loading in the WebView, while the app's own link is taken over and
        // started toward DeepLinkActivity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://swww.game-portal.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, AUTH_LINK + "?token=t"));
        Intent toDeepLink = nextStarted();
        assertEquals(DeepLinkActivity.class.getName(), toDeepLink.getComponent().getClassName());
        Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create();
        // DeepLinkActivity forwards an auth link to AuthenticationActivity.
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
