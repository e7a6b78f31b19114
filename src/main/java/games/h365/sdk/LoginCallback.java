/*
 * Receives a login or registration outcome: a token on success, a reason on failure.
 */
package games.h365.sdk;

public interface LoginCallback {
  void onSuccess(String token);
  void onFailure(String reason);
}
