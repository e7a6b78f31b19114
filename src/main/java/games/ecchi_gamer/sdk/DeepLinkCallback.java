/*
 * Receives the link string handed back after the opened URL returns.
 */
package games.ecchi_gamer.sdk;

public interface DeepLinkCallback {
    void onSuccess(String url);
}
