package games.h365.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.ecchi_gamer.sdk.DeepLinkCallback;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Any of the SDK's callbacks, for tests: get() runs the main looper until the callback has come
 * (they come on background threads) and returns "success: value", "failure: reason" or the
 * HttpResult.
 */
public class Outcome implements LoginCallback, LogoutCallback, HttpCallback, DeepLinkCallback {
    private final AtomicReference<Object> value = new AtomicReference<>();

    @Override
    public void onSuccess(String token) {
        value.set("success: " + token);
    }

    @Override
    public void onSuccess() {
        value.set("success: ");
    }

    @Override
    public void onFailure(String reason) {
        value.set("failure: " + reason);
    }

    @Override
    public void onCallback(HttpResult result) {
        value.set(result);
    }

    public boolean came() {
        shadowOf(Looper.getMainLooper()).idle();
        return value.get() != null;
    }

    public Object get() throws InterruptedException {
        for (int i = 0; i < 1000 && !came(); i++) {
            Thread.sleep(10);
        }
        return value.get();
    }

    /** The token of a "success: token" outcome. */
    public String token() throws InterruptedException {
        return String.valueOf(get()).substring("success: ".length());
    }
}
