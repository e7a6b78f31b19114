/*
 * Lists the user actions that MatomoHelper turns into lowercase event-action strings for tracking.
 */
package games.h365.sdk.util.matomo;

public enum MatomoEventAction {
    INIT,
    SIGN_UP, SIGN_UP_SUCCESS, SIGN_UP_FAILURE,
    LOGIN, LOGIN_SUCCESS, LOGIN_FAILURE,
    LOGOUT, LOGOUT_SUCCESS, LOGOUT_FAILURE,
    PROFILE, PROFILE_FINISH,
    PAYMENT, PAYMENT_FINISH,
    OPEN_PAYMENT_URL,
}
