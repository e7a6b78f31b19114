/*
 * Exercises the H365SDK calls that talk to the portal's API directly: construction, sign-up,
 * login, validation, logout by token and payment, each against the Portal that the base class
 * starts for every test. Each callback is an Outcome whose get() waits for the answer. Tracker
 * events are checked by polling the hits recorded by the Portal with awaitHit. The failure texts
 * asserted here are the exact reasons the SDK passes to onFailure.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentItem;

import org.json.JSONObject;
import org.junit.Test;

/** The jobs that reach the portal's API, as a game calls them. */
public class H365SDKTest extends PortalTestBase {
    @Test
    public void createSendsTheInitHitAndRefusesAnOtherEnvironment() throws Exception {
        // setUp already built an SDK, so its init hit must reach the Portal without any further
        // call.
        assertNotNull(awaitHit(hit -> "android".equals(hit.get("e_c")) && "init".equals(hit.get("e_a"))));
        // The environment name is checked when the SDK is constructed; "staging" is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new H365SDK(activity, MERCHANT, SERVICE, "staging"));
    }

    @Test
    public void signUpGivesATokenOnceAnEmailAndRefusesTakenOrIncompleteOnes() throws Exception {
        // A fresh e-mail gives a non-empty token, and the API sign-up is tracked under "android
        // api", unlike the web sign-up's "android webview".
        assertFalse(signUp("ann@example.com", "secret").isEmpty());
        assertNotNull(awaitHit(hit -> "android api".equals(hit.get("e_c")) && "signup_success".equals(hit.get("e_a"))));

        Outcome taken = new Outcome();
        sdk.register("ann@example.com", "other", taken);
        // A taken e-mail is refused even with a different password.
        assertEquals("failure: SignUp account error.", taken.get());

        Outcome incomplete = new Outcome();
        sdk.register("bob@example.com", "", incomplete);
        // An empty password gives the generic sign-up error, not the account error.
        assertEquals("failure: SignUp error.", incomplete.get());
    }

    @Test
    public void loginGivesAnAccessTokenTheProfileAccepts() throws Exception {
        signUp("ann@example.com", "secret");
        Outcome login = new Outcome();
        sdk.login("ann@example.com", "secret", login);

        Outcome profile = new Outcome();
        sdk.validate(login.token(), profile);
        // The access token returned by login is accepted by validate with status 200.
        assertEquals(200, ((HttpResult) profile.get()).statusCode);
        // Login also stores its token in the preferences that storedToken reads.
        assertEquals(login.token(), storedToken());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnUnknownMerchant() throws Exception {
        signUp("ann@example.com", "secret");
        Outcome wrong = new Outcome();
        sdk.login("ann@example.com", "wrong", wrong);
        // A wrong password for an existing account gets the same reason as an account that does
        // not exist.
        assertEquals("failure: Login account does not exist.", wrong.get());

        Outcome merchant = new Outcome();
        // An SDK built with a merchant id the Portal was not started for fails at authentication,
        // before the credentials matter.
        new H365SDK(activity, "merchant-2", SERVICE, "sandbox").login("ann@example.com", "secret", merchant);
        assertEquals("failure: Authentication data error.", merchant.get());
    }

    @Test
    public void validateMakesTheProfileUuidTheTrackersUserId() throws Exception {
        String uuid = validate(signUp("ann@example.com", "secret"));

        // Once validation has run, later hits carry the profile's uuid as "uid".
        assertNotNull(awaitHit(hit -> "get_profile_finish".equals(hit.get("e_a")) && uuid.equals(hit.get("uid"))));
    }

    @Test
    public void validateOfAnUnknownTokenComesBackAsTheResultsException() throws Exception {
        Outcome profile = new Outcome();
        sdk.validate("unknown", profile);
        HttpResult result = (HttpResult) profile.get();
        // An unknown token arrives as a 401 with the server's message in exception, through
        // onCallback rather than a thrown error.
        assertEquals(401, result.statusCode);
        assertTrue(result.exception.contains("invalid"));
    }

    @Test
    public void logoutByTokenEndsTheSessionClearsTheTokenAndTellsARefusal() throws Exception {
        String token = signUp("ann@example.com", "secret");
        storeToken(token);
        Outcome logout = new Outcome();
        // Success arrives with an empty text and the stored token is removed.
        sdk.logout(token, logout);
        assertEquals("success: ", logout.get());
        assertNull(storedToken());

        storeToken(token);
        Outcome again = new Outcome();
        // The token is stored again, but the session has already ended on the Portal, so the
        // second logout is refused.
        sdk.logout(token, again);
        assertEquals("failure: Logout fails.", again.get());
    }

    @Test
    public void logoutByTokenWithoutAStoredTokenSucceedsAtOnce() {
        Outcome logout = new Outcome();
        sdk.logout("unknown", logout);
        // came() looks only once after idling the main looper, so the answer must already be there
        // with no wait.
        assertTrue(logout.came());
    }

    @Test
    public void payBySdkDataOrJsonReachesThePortalWithTheGamesIds() throws Exception {
        String token = signUp("ann@example.com", "secret");
        PaymentItem item = new PaymentItem("sword", "Sword", 1.5, 2, "https://img.example/sword.png", "A sword");
        Outcome first = new Outcome();
        // pay accepts PaymentData or a ready JSON body; the Portal's recorded bodies show that
        // both get the game's ids and the app's payment return link added.
        sdk.pay(new PaymentData("order-1", "https://game.example/paid", "thanks", item), token, first);
        Outcome second = new Outcome();
        sdk.pay("{\"orderId\":\"order-2\"}", token, second);

        assertEquals(200, ((HttpResult) first.get()).statusCode);
        assertEquals(200, ((HttpResult) second.get()).statusCode);
        for (JSONObject body : portal.payments.values()) {
            assertTrue(body.getString("orderId").startsWith("order-"));
            assertEquals(MERCHANT, body.getString("merchantId"));
            assertEquals(SERVICE, body.getString("serviceId"));
            assertEquals("ecchigamer://deeplink.example/games.h365.sdk/payment", body.getString("applicationUrl"));
        }
        // Exactly one recorded payment for each call, so the loop above checked both of them.
        assertEquals(2, portal.payments.size());
    }

    @Test
    public void payOfABodyThatIsNotJsonComesBackAsTheResultsException() throws Exception {
        Outcome pay = new Outcome();
        sdk.pay("not json", "token", pay);
        // A body that is not JSON comes back as a result with a non-empty exception instead of
        // throwing.
        assertFalse(((HttpResult) pay.get()).exception.isEmpty());
    }
}
