/*
 * Stand-in for androidx.browser's CustomTabsSession (not served here): the session that
 * CustomTabsClient.newSession hands out; it carries nothing to the browser.
 */
package androidx.browser.customtabs;

public final class CustomTabsSession {
    CustomTabsSession() {
    }
}
