/*
 * Stand-in for the servers the SDK talks to, which can't be had here: the game portal's API and
 * web pages, the ip look-up and the tracker endpoint. One in-memory HTTP server on 127.0.0.1 and a
 * free port, for the tests and the README's example only. The SDK's https URLs stay as they are:
 * once a portal is started, this JVM sends every https URL to the latest one, with the URL's host
 * as the first path segment.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Portal {
    private static final String PORT_PROPERTY = "portal.port";
    private static boolean routed;

    private final String merchantId;
    private final String serviceId;
    private final HttpServer server;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, String> temporaryTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** Payments by id: the body the SDK sent. */
    public final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** The parameters of each tracker hit received. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private Portal(String merchantId, String serviceId) throws IOException {
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A portal that knows one merchant and its service, reached by this JVM's https URLs. */
    public static synchronized Portal start(String merchantId, String serviceId) throws IOException {
        Portal portal = new Portal(merchantId, serviceId);
        System.setProperty(PORT_PROPERTY, String.valueOf(portal.server.getAddress().getPort()));
        if (!routed) {
            routed = true;
            try {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LoopbackHandler() : null);
            } catch (Error alreadySet) {
                // Set by a portal of another class loader: it reads the same port property.
            }
        }
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    private static class LoopbackHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            return new URL("http", host, port, "/" + url.getHost() + url.getFile()).openConnection();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int hostEnd = path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1);
        String host = path.substring(1, hostEnd);
        String route = path.substring(hostEnd);
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        try {
            if (route.startsWith("/api/v1/")) {
                api(exchange, host, route.substring(8), body, bearer);
            } else if (route.equals("/signup") || route.equals("/login")) {
                page(exchange, route.equals("/signup"), query, decode(body));
            } else if (route.startsWith("/payment/")) {
                paymentPage(exchange, route.substring(9));
            } else if (route.equals("/matomo.php")) {
                hits.add(query);
                reply(exchange, 200, "");
            } else if ("true".equals(query.get("logout"))) {
                redirect(exchange, query.get("callback"));
            } else {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                reply(exchange, 200, new JSONObject().put("ip", ip).toString());
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private void api(HttpExchange exchange, String host, String call, String body, String bearer) throws IOException, JSONException {
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject out = new JSONObject().put("code", 0);
        String uuid = accessTokens.get(bearer);
        switch (call) {
            case "user/signup":
                String email = in.optString("userEmail");
                if (email.isEmpty() || in.optString("password").isEmpty()) {
                    out.put("code", 2);
                } else if (users.containsKey(email)) {
                    out.put("code", 1);
                } else {
                    out.put("data", issueAccessToken(createUser(email, in.getString("password"))));
                }
                break;
            case "user/login":
                String[] user = users.get(in.optString("userEmail"));
                if (user == null || !user[1].equals(in.optString("password"))) {
                    out.put("code", 1);
                } else {
                    String temporaryToken = UUID.randomUUID().toString();
                    temporaryTokens.put(temporaryToken, user[0]);
                    out.put("data", temporaryToken);
                }
                break;
            case "user/authentication":
                String owner = temporaryTokens.get(bearer);
                if (!merchantId.equals(in.optString("merchantId"))) {
                    out.put("code", 1);
                } else if (!serviceId.equals(in.optString("serviceId"))) {
                    out.put("code", 2);
                } else if (owner == null) {
                    out.put("code", 4);
                } else {
                    temporaryTokens.remove(bearer);
                    out.put("data", issueAccessToken(owner));
                }
                break;
            case "user/profile":
                if (uuid == null) {
                    refuse(exchange);
                    return;
                }
                out.put("data", new JSONObject().put("uuid", uuid));
                break;
            case "user/logout":
                if (uuid == null) {
                    // An ended session's logout is refused with the bare status, no body.
                    reply(exchange, 401, "");
                    return;
                }
                accessTokens.remove(bearer);
                break;
            case "payment":
                if (uuid == null) {
                    refuse(exchange);
                    return;
                }
                String paymentId = "P" + (payments.size() + 1);
                payments.put(paymentId, in);
                out.put("data", new JSONObject().put("paymentId", paymentId).put("url", "https://" + host + "/payment/" + paymentId));
                break;
            default:
                reply(exchange, 404, new JSONObject().put("message", "No such call.").toString());
                return;
        }
        reply(exchange, 200, out.toString());
    }

    /** The sign-up and login pages: a form, whose e-mail and password lead back to the callback with a token. */
    private void page(HttpExchange exchange, boolean signUp, Map<String, String> query, Map<String, String> form) throws IOException {
        String email = form.get("email");
        String password = form.get("password");
        if (email == null || password == null) {
            reply(exchange, 200, "<form method=\"post\"><input name=\"email\"><input name=\"password\" type=\"password\"><button>OK</button></form>");
            return;
        }
        if (signUp && !users.containsKey(email)) {
            createUser(email, password);
        }
        String[] user = users.get(email);
        if (user == null || !user[1].equals(password)) {
            reply(exchange, 401, "The e-mail or the password is wrong.");
            return;
        }
        redirect(exchange, query.get("callback") + "?token=" + URLEncoder.encode(issueAccessToken(user[0]), StandardCharsets.UTF_8));
    }

    /** A payment's page: opened with its paymentId header, it leads back to the payment's applicationUrl. */
    private void paymentPage(HttpExchange exchange, String paymentId) throws IOException {
        JSONObject payment = payments.get(paymentId);
        if (payment == null || !paymentId.equals(exchange.getRequestHeaders().getFirst("paymentId"))) {
            reply(exchange, 404, "No such payment.");
            return;
        }
        redirect(exchange, payment.optString("applicationUrl") + "?paymentId=" + paymentId);
    }

    /** Keys users by e-mail, each holding its uuid and password; returns the uuid. */
    private String createUser(String email, String password) {
        String uuid = UUID.randomUUID().toString();
        users.put(email, new String[] {uuid, password});
        return uuid;
    }

    private String issueAccessToken(String uuid) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, uuid);
        return token;
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> pairs = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                pairs.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return pairs;
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        reply(exchange, 401, "{\"message\":\"The access token is invalid.\"}");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        reply(exchange, 302, "");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
