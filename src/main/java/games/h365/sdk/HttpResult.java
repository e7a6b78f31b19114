package games.h365.sdk;

/**
 * Outcome of one HttpClient call: the HTTP status, the response body in data, and the error body
 * or message in exception; data and exception stay empty when nothing was read into them.
 */
public class HttpResult {
  public int statusCode;
  public String data = "";
  public String exception = "";
}
