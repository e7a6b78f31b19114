/*
 * Picks the HTTP verb in ApiUtility.send; anything other than GET is sent as a post.
 */
package games.h365.sdk.api;

public enum ApiMethod {
    GET, POST
}
