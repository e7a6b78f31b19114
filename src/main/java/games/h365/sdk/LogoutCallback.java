package games.h365.sdk;

/**
 * onSuccess carries no value; onFailure receives a reason text.
 */
public interface LogoutCallback {
  void onSuccess();
  void onFailure(String reason);
}
