/*
 * Public entry point that combines one activity, a merchant/service config and an environment, and
 * uses them for auth, payment and analytics calls. Each public operation first records a Matomo
 * event under a category, then delegates to AuthProvider or PaymentProvider. Where a domain is
 * passed, WEBVIEW calls get the front-end domain and API calls get the API domain. Apart from
 * openPaymentURL, the caller's callback is wrapped so that a matching success, failure or finish
 * event is recorded before the result is passed on. The constructor also sends the initial, screen
 * and download analytics events, so creating an instance has side effects.
 */
package games.h365.sdk;

import android.app.Activity;

import games.h365.sdk.auth.AuthProvider;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentProvider;
import games.h365.sdk.util.matomo.MatomoEventAction;
import games.h365.sdk.util.matomo.MatomoEventCategory;
import games.h365.sdk.util.matomo.MatomoHelper;

public class H365SDK {
  private AuthProvider authProvider;
  private PaymentProvider paymentProvider;
  private MatomoHelper matomoHelper;

  private Activity activity;
  private H365Config config;
  private H365Environment environment;

  public H365SDK(Activity activity, String merchantId, String serviceId, String envstring) {
    this.activity = activity;
    this.config = new H365Config(merchantId, serviceId);
    // An unknown envstring throws here, before any provider or analytics object exists.
    this.environment = new H365Environment(envstring);

    this.authProvider = new AuthProvider();
    this.paymentProvider = new PaymentProvider();

    // Analytics is set up last: it receives the environment's sandbox flag, then the three startup
    // events are sent one after another.
    this.matomoHelper = MatomoHelper.createInstance(this.activity, this.environment.isSandbox());
    this.matomoHelper.sendInitialBehaviour();
    this.matomoHelper.setScreensBehaviour(this.activity);
    this.matomoHelper.sendDownloadBehaviour();
  }

  /**
   * Browser-based sign-up: the front-end domain goes to the provider, and events are tagged
   * WEBVIEW.
   */
  public void register(final LoginCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.WEBVIEW;

    matomoHelper.sendEvent(category, MatomoEventAction.SIGN_UP);
    this.authProvider.register(this, this.config, this.environment.getF2EDomain(), this.activity, getRegisterCallback(category, callback));
  }

  /**
   * Direct sign-up with credentials against the API domain, tagged API.
   */
  public void register(String email, String password, final LoginCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.SIGN_UP);
    this.authProvider.register(this, this.config, this.environment.getApiDomain(), this.activity, email, password, getRegisterCallback(category, callback));
  }

  /**
   * The event is sent before the caller's callback runs, so it is recorded even if the caller's
   * code throws.
   */
  private LoginCallback getRegisterCallback(final MatomoEventCategory category, final LoginCallback callback) {
    return new LoginCallback() {
      @Override
      public void onSuccess(String token) {
        matomoHelper.sendEvent(category, MatomoEventAction.SIGN_UP_SUCCESS);
        callback.onSuccess(token);
      }

      @Override
      public void onFailure(String reason) {
        matomoHelper.sendEvent(category, MatomoEventAction.SIGN_UP_FAILURE);
        callback.onFailure(reason);
      }
    };
  }

  /**
   * Login mirrors register: it uses the WEBVIEW category and the front-end domain, and the
   * provider also receives this SDK instance and the config.
   */
  public void login(final LoginCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.WEBVIEW;

    matomoHelper.sendEvent(category, MatomoEventAction.LOGIN);

    this.authProvider.login(this, this.config, this.environment.getF2EDomain(), this.activity, getLoginCallback(category, callback));
  }

  public void login(String email, String password, final LoginCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.LOGIN);

    this.authProvider.login(this, this.config, this.environment.getApiDomain(), this.activity, email, password, getLoginCallback(category, callback));
  }

  /**
   * Same wrapping as for registration, with LOGIN_SUCCESS and LOGIN_FAILURE events.
   */
  private LoginCallback getLoginCallback(final MatomoEventCategory category, final LoginCallback callback) {
    return new LoginCallback() {
      @Override
      public void onSuccess(String token) {
        matomoHelper.sendEvent(category, MatomoEventAction.LOGIN_SUCCESS);
        callback.onSuccess(token);
      }

      @Override
      public void onFailure(String reason) {
        matomoHelper.sendEvent(category, MatomoEventAction.LOGIN_FAILURE);
        callback.onFailure(reason);
      }
    };
  }

  public void logout(final LogoutCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.WEBVIEW;

    matomoHelper.sendEvent(category, MatomoEventAction.LOGOUT);

    // Browser logout takes no token; the token-based overload below calls the API domain instead.
    this.authProvider.logout(this.environment.getF2EDomain(), this.activity, getLogoutCallback(category, callback));
  }

  public void logout(String token, final LogoutCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.LOGOUT);

    this.authProvider.logout(this.environment.getApiDomain(), this.activity, token, getLogoutCallback(category, callback));
  }

  private LogoutCallback getLogoutCallback(final MatomoEventCategory category, final LogoutCallback callback) {
    return new LogoutCallback() {
      @Override
      public void onSuccess() {
        matomoHelper.sendEvent(category, MatomoEventAction.LOGOUT_SUCCESS);
        callback.onSuccess();
      }

      @Override
      public void onFailure(String reason) {
        matomoHelper.sendEvent(category, MatomoEventAction.LOGOUT_FAILURE);
        callback.onFailure(reason);
      }
    };
  }

  /**
   * The token check is tracked as a PROFILE event and ends with PROFILE_FINISH whatever the
   * HttpResult holds, because HttpCallback has a single outcome.
   */
  public void validate(String token, final HttpCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.PROFILE);

    this.authProvider.validate(this.config, this.environment.getApiDomain(), token, getValidateCallback(category, callback));
  }

  /**
   * The result object is passed to the caller's callback unchanged.
   */
  private HttpCallback getValidateCallback(final MatomoEventCategory category, final HttpCallback callback) {
    return new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        matomoHelper.sendEvent(category, MatomoEventAction.PROFILE_FINISH);
        callback.onCallback(result);
      }
    };
  }

  /**
   * Payment goes to the API domain with the caller-supplied access token; PAYMENT is sent first.
   */
  public void pay(PaymentData data, String accessToken, HttpCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.PAYMENT);

    this.paymentProvider.pay(this.config, this.environment.getApiDomain(), this.activity, accessToken, data, getPayCallback(category, callback));
  }

  /**
   * Variant that takes the body as a raw JSON string instead of PaymentData; both share the payment
   * callback.
   */
  public void pay(String data, String accessToken, HttpCallback callback) {
    final MatomoEventCategory category = MatomoEventCategory.API;

    matomoHelper.sendEvent(category, MatomoEventAction.PAYMENT);

    this.paymentProvider.pay(this.config, this.environment.getApiDomain(), this.activity, accessToken, data, getPayCallback(category, callback));
  }

  /**
   * Passes the user id read from authProvider's auth info at call time; no callback is wrapped and
   * only OPEN_PAYMENT_URL is tracked.
   */
  public void openPaymentURL(String url, String paymentId) {
    final MatomoEventCategory category = MatomoEventCategory.WEBVIEW;
    matomoHelper.sendEvent(category, MatomoEventAction.OPEN_PAYMENT_URL);

    paymentProvider.openPaymentURL(this.activity, url, paymentId, authProvider.getAuthInfo().getUserId());
  }

  /**
   * PAYMENT_FINISH is sent for every HttpResult, success or error alike, before the result is
   * forwarded.
   */
  private HttpCallback getPayCallback(final MatomoEventCategory category, final HttpCallback callback) {
    return new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        matomoHelper.sendEvent(category, MatomoEventAction.PAYMENT_FINISH);
        callback.onCallback(result);
      }
    };
  }
}
