/*
 * Stand-in for the Twitter API and its sign-in page, which can't be reached here: a small HTTP
 * server on this machine that answers the calls twitter4j makes, as a user who approves every
 * sign-in. It checks tokens, not OAuth signatures. start() points twitter4j at it through
 * twitter4j's own system properties.
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiStandIn {
    private static final Pattern HEADER_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final AtomicInteger serial = new AtomicInteger();
    /** Request token to its callback URL, and to its verifier once signed in. */
    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    /** The last post taken: its text and its image's bytes. */
    public volatile String postedText;
    public volatile byte[] postedMedia;

    private TwitterApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static TwitterApiStandIn start() throws IOException {
        TwitterApiStandIn standIn = new TwitterApiStandIn();
        String base = "http://127.0.0.1:" + standIn.server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String headerToken = match(HEADER_TOKEN, exchange.getRequestHeaders().getFirst("Authorization"));
        int n = serial.incrementAndGet();
        if (path.equals("/oauth/request_token")) {
            String callback = form(new String(body, StandardCharsets.UTF_8)).get("oauth_callback");
            callbacks.put("request" + n, callback);
            reply(exchange, 200, "oauth_token=request" + n + "&oauth_token_secret=secret" + n
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            String token = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
            String callback = token == null ? null : callbacks.get(token);
            if (callback == null) {
                reply(exchange, 404, "unknown request token");
                return;
            }
            // Redirects at once with a verifier. Twitter's real authorize endpoint instead shows a
            // page where the user signs in and approves the app first.
            verifiers.put(token, "verifier" + n);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=verifier" + n);
            reply(exchange, 302, "");
        } else if (path.equals("/oauth/access_token")) {
            String verifier = form(new String(body, StandardCharsets.UTF_8)).get("oauth_verifier");
            if (headerToken == null || verifier == null || !verifier.equals(verifiers.remove(headerToken))) {
                reply(exchange, 401, "invalid verifier");
                return;
            }
            accessTokens.add("access" + n);
            reply(exchange, 200, "oauth_token=access" + n + "&oauth_token_secret=secret" + n
                    + "&user_id=" + n + "&screen_name=player");
        } else if (path.equals("/1.1/statuses/update_with_media.json")) {
            Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (!accessTokens.contains(headerToken) || !parts.containsKey("status") || !parts.containsKey("media[]")) {
                reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            postedText = new String(parts.get("status"), StandardCharsets.UTF_8);
            postedMedia = parts.get("media[]");
            // Answers with only an id, where Twitter returns the whole posted tweet object.
            reply(exchange, 200, "{\"id\":" + n + "}");
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String match(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text == null ? "" : text);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body by name; ISO-8859-1 keeps each byte as it came. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            String name = headEnd < 0 ? null : match(PART_NAME, part.substring(0, headEnd));
            if (name != null && part.endsWith("\r\n")) {
                parts.put(name, part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
