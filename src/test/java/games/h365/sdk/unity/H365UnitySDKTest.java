/*
 * Checks that the Unity-facing calls reach the SDK's flows: login starts AuthenticationActivity,
 * and pay with an e-mail and password sign-up and a JSON order body gets a 200 answer, and the
 * portal keeps that body under payment P1.
 */
package games.h365.sdk.unity;

import static org.junit.Assert.assertEquals;

import games.h365.sdk.HttpResult;
import games.h365.sdk.Outcome;
import games.h365.sdk.PortalTestBase;
import games.h365.sdk.activity.AuthenticationActivity;

import org.junit.Test;

public class H365UnitySDKTest extends PortalTestBase {
    @Test
    public void unityCallsDriveTheSdksFlows() throws Exception {
        H365UnitySDK.init(activity, MERCHANT, SERVICE, "sandbox");
        H365UnitySDK.login(new Outcome());
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());

        Outcome pay = new Outcome();
        H365UnitySDK.pay(signUp("ann@example.com", "secret"), "{\"orderId\":\"order-9\"}", pay);
        assertEquals(200, ((HttpResult) pay.get()).statusCode);
        assertEquals("order-9", portal.payments.get("P1").getString("orderId"));
    }
}
