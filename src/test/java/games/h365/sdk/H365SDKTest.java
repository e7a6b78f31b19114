package games.h365.sdk;

import static org.junit.Assert.assertThrows;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H365SDKTest {
    @Test
    public void createsInSandboxAndRefusesAnyOtherEnvironment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new H365SDK(activity, "merchant", "service", "sandbox");
        assertThrows(IllegalArgumentException.class, () -> new H365SDK(activity, "merchant", "service", "staging"));
    }
}
