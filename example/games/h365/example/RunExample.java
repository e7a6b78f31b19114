/*
 * Runs ExampleGameActivity end to end under Robolectric, against a Portal started with the same
 * merchant and service ids that the activity passes to the SDK. The loop then keeps draining the
 * main looper until the activity finishes.
 */
package games.h365.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.Portal;

/** Runs ExampleGameActivity under Robolectric against the portal stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        Portal portal = Portal.start("merchant-1", "service-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_EMAIL, "player@example.com")
                .putExtra(ExampleGameActivity.EXTRA_PASSWORD, "secret");
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        // At most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so the
        // finish posted by runOnUiThread can run.
        for (int i = 0; i < 1000 && !game.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stopped even if the activity never finished, because the loop ends without asserting.
        portal.stop();
    }
}
