/*
 * Selects which suffix MatomoHelper appends to the base "android" event category.
 */
package games.h365.sdk.util.matomo;

public enum MatomoEventCategory {
    DEFAULT,
    WEBVIEW,
    API,
}
