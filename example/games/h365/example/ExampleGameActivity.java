/*
 * Runs one scripted pass through the SDK for a game. onCreate builds the SDK in the sandbox, then
 * sign-up, login, token validation and payment are chained so that each step starts from the
 * callback of the one before. Sign-up leads to login whether it succeeds or fails, so a second run
 * with an e-mail that is already taken still logs in. The run ends when login fails or the payment
 * result arrives, and in both cases finish is posted to the UI thread.
 */
package games.h365.example;

import android.app.Activity;
import android.os.Bundle;

import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentItem;

/**
 * A game's Activity: creates the SDK and, for the e-mail and password it is given, signs up, logs
 * in, validates the token and creates a payment, printing each result; then it finishes.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Keys of the Intent extras that onCreate reads; RunExample sets both of them.
     */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PASSWORD = "password";

    private H365SDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field must be set here, before register, because every later step in the chain
        // reuses this one instance.
        sdk = new H365SDK(this, "merchant-1", "service-1", "sandbox");

        // Missing extras come through as null and are passed to register and login as they are.
        final String email = getIntent().getStringExtra(EXTRA_EMAIL);
        final String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        sdk.register(email, password, new LoginCallback() {
            @Override
            public void onSuccess(String token) {
                System.out.println("Signed up, token: " + token);
                login(email, password);
            }

            @Override
            public void onFailure(String reason) {
                System.out.println("Sign-up: " + reason);
                login(email, password);
            }
        });
    }

    private void login(String email, String password) {
        sdk.login(email, password, new LoginCallback() {
            @Override
            public void onSuccess(String token) {
                System.out.println("Logged in, access token: " + token);
                validate(token);
            }

            @Override
            public void onFailure(String reason) {
                System.out.println("Login: " + reason);
                // Callbacks may arrive on a background thread, so finish is posted to the UI
                // thread instead of being called here.
                runOnUiThread(() -> finish());
            }
        });
    }

    private void validate(final String token) {
        sdk.validate(token, new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // Prints the result whatever its status; data and exception are printed side by
                // side, and each stays empty when nothing was read into it. Payment is attempted
                // even after a failed validation.
                System.out.println("Profile: " + result.statusCode + " " + result.data + result.exception);
                pay(token);
            }
        });
    }

    private void pay(String token) {
        // Fixed demo item and order; the token from login is passed separately to pay.
        PaymentItem item = new PaymentItem("gems-100", "100 gems", 0.99, 1, "https://game.example/gems.png", "A bag of gems");
        PaymentData data = new PaymentData("order-1", "https://game.example/paid", "Thank you!", item);
        sdk.pay(data, token, new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                System.out.println("Payment: " + result.statusCode + " " + result.data + result.exception);
                // Last step of the chain; finishing here ends RunExample's polling loop.
                runOnUiThread(() -> finish());
            }
        });
    }
}
