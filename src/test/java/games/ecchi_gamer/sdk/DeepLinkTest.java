/*
 * Tests DeepLink.openURL, which opens a page in an in-app WebView and hands the link the page
 * leaves by back to the caller. The helper walks the whole path: the started activities, the
 * loaded URL, a normal navigation that stays in the WebView, and the return link delivered to
 * DeepLinkActivity. The two tests then check that each page reports its own link and that a page
 * left without one still reports success with an empty link.
 */
package games.ecchi_gamer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.ecchi_gamer.sdk.activity.DeepLinkActivity;
import games.ecchi_gamer.sdk.util.WebViewController;
import games.h365.sdk.Outcome;
import games.h365.sdk.PortalTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class DeepLinkTest extends PortalTestBase {
    /**
     * Prefix of the app's return links used as test values; the outcome text must carry the full
     * link, query included.
     */
    private static final String BASE = "ecchigamer://deeplink.example/games.h365.sdk";

    /** Opens the page through DeepLink.openURL; the page then goes to link, or is left (null). */
    private Object openAndReturn(String page, String link) throws InterruptedException {
        Outcome outcome = new Outcome();
        DeepLink.openURL(activity, page, outcome);
        // Started intents are taken in the order they were started: first DeepLinkActivity's, then
        // the WebViewController that DeepLinkActivity's setup starts.
        ActivityController<DeepLinkActivity> deepLink = Robolectric.buildActivity(DeepLinkActivity.class, nextStarted()).setup();
        WebViewController controller = Robolectric.buildActivity(WebViewController.class, nextStarted()).setup().get();
        WebView webView = findWebView(controller.getWindow().getDecorView());
        assertEquals(page, Shadows.shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        // A plain page link returns false, so the WebView keeps loading it itself and nothing is
        // handed back.
        assertFalse(client.shouldOverrideUrlLoading(webView, page + "/next"));
        // Pausing and later resuming mirrors the user returning to DeepLinkActivity; the test
        // expects it to finish on resume whether or not a link arrived.
        deepLink.pause();
        if (link != null) {
            // The app's link is taken over (true) and started as an intent to DeepLinkActivity,
            // which is then delivered to the running instance through newIntent.
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            Intent returned = nextStarted();
            assertEquals(DeepLinkActivity.class.getName(), returned.getComponent().getClassName());
            deepLink.newIntent(returned);
        }
        deepLink.resume();
        assertTrue(deepLink.get().isFinishing());
        return outcome.get();
    }

    @Test
    public void eachPageHandsBackTheLinkItReturnsTo() throws Exception {
        assertEquals("success: " + BASE + "/first?id=1", openAndReturn("https://pages.example/one", BASE + "/first?id=1"));
        assertEquals("success: " + BASE + "/second", openAndReturn("https://pages.example/two", BASE + "/second"));
    }

    @Test
    public void aPageLeftWithoutALinkHandsBackAnEmptyOne() throws Exception {
        // Leaving without a link still calls onSuccess, with an empty text instead of a failure.
        assertEquals("success: ", openAndReturn("https://pages.example/one", null));
    }
}
