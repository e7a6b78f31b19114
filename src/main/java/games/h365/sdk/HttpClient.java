/*
 * One-shot HTTP request runner built on AsyncTask. The caller sets an optional bearer token and
 * JSON body, then calls get or post, which stores the target and starts the task. doInBackground
 * opens an HttpURLConnection, sends the headers and body, and collects the status code and the
 * response or error text into an HttpResult. The callback is invoked on the background thread from
 * a finally block, so a request that fails still reaches it.
 */
package games.h365.sdk;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

public class HttpClient extends AsyncTask<Void, Void, Void> {
  private static final String TAG = "HttpClient";

  private HashMap<String, String> headers;
  private Uri uri;
  private String method;
  private String body;
  private HttpCallback callback;

  public HttpClient() {
    this.headers = new HashMap<>();
    this.uri = null;
    this.method = null;
    this.body = null;
    this.callback = null;
  }

  @Override
  protected Void doInBackground(Void... args) {
    // A task started without a URI does nothing and never invokes the callback.
    if (this.uri != null) {
      performCall();
    }

    return null;
  }

  public void setAuthorization(String accessToken) {
    // For example, token abc becomes the header value "Bearer abc".
    String headerValue = String.format("Bearer %s", accessToken);
    this.headers.put("Authorization", headerValue);
  }

  public void setBody(String rawJson) {
    this.body = rawJson;
  }

  public void get(Uri uri, HttpCallback callback) {
    run(uri, "GET", callback);
  }

  public void post(Uri uri, HttpCallback callback) {
    run(uri, "POST", callback);
  }

  /**
   * AsyncTask can execute only once, so each instance serves a single request; a second get or
   * post throws IllegalStateException.
   */
  private void run(Uri uri, String method, HttpCallback callback) {
    this.uri = uri;
    this.method = method;
    this.callback = callback;

    execute();
  }

  private void performCall() {
    HttpResult result = new HttpResult();
    HttpURLConnection urlConnection = null;

    try {
      urlConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
      urlConnection.setRequestMethod(method);
      urlConnection.setDoInput(true);
      // Content-Type is set first, so an entry with the same name in headers replaces it.
      urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

      Iterator<HashMap.Entry<String, String>> it = headers.entrySet().iterator();
      while (it.hasNext()) {
        HashMap.Entry<String, String> pair = it.next();
        urlConnection.setRequestProperty(pair.getKey(), pair.getValue());
      }

      // A body switches the connection to output mode, and getOutputStream already connects, so
      // the later connect call then does nothing.
      if (this.body != null) {
        urlConnection.setDoOutput(true);

        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(body.getBytes(Charset.forName("UTF-8")));
        wr.flush();
        wr.close();
      }

      urlConnection.connect();
      result.statusCode = urlConnection.getResponseCode();

      // getInputStream throws on HTTP error statuses; the error body, or the error's message when
      // there is no body, then goes to exception, while statusCode is already recorded.
      try {
        result.data = readInputStream(urlConnection.getInputStream());
      } catch (IOException e) {
        InputStream errorStream = urlConnection.getErrorStream();
        result.exception = errorStream != null ? readInputStream(errorStream) : e.getMessage();
      }

    } catch (IOException e) {
      // Connection or write failures leave statusCode unset and put only the message into
      // exception.
      result.exception = e.getMessage();
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }

      if (this.callback != null) {
        this.callback.onCallback(result);
      }
    }
  }

  /**
   * Lines are joined without separators, so newlines in the body are dropped; the bytes are
   * decoded with the platform default charset.
   */
  private String readInputStream(InputStream is) throws IOException {
    StringBuilder sb = new StringBuilder();
    String line;
    BufferedReader in = new BufferedReader(new InputStreamReader(is));

    while ((line = in.readLine()) != null) {
      sb.append(line);
    }

    in.close();

    return sb.toString();
  }
}
