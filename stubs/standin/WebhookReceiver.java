/*
 * Stand-in for Discord's webhook endpoint: a small HTTPS receiver on 127.0.0.1:443 that takes the
 * POST to /api/webhooks/ID/TOKEN (or /api/vN/webhooks/ID/TOKEN), prints the message content it got
 * as "[discord] ..." and answers as Discord does: 204 for a known webhook, 401 for a known id with
 * another token, 404 for an unknown id. discord.com reaches it through -Djdk.net.hosts.file; its key
 * is the keystore that stubs/tls.sh makes (-Dstandin.keystore, password standin). Its webhooks are
 * the ID/TOKEN pairs of -Dstandin.webhooks (comma-separated), by default DEFAULT_WEBHOOKS.
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class WebhookReceiver implements AutoCloseable {
    /** The webhook known when -Dstandin.webhooks is not given: https://discord.com/api/webhooks/123456789012345678/standin-token */
    public static final String DEFAULT_WEBHOOKS = "123456789012345678/standin-token";
    private static final Pattern PATH = Pattern.compile("/api/(?:v[0-9]+/)?webhooks/([^/]+)/([^/]+)/?");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(.)");
    private static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpsServer server;
    private final Map<String, String> tokens = new HashMap<>();
    /** The content of every message accepted, in order of arrival. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public WebhookReceiver(String keystore, Consumer<String> out) throws Exception {
        for (String webhook : System.getProperty("standin.webhooks", DEFAULT_WEBHOOKS).split(",")) {
            String[] parts = webhook.trim().split("/", 2);
            tokens.put(parts[0], parts[1]);
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (exchange) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
                String token = path.matches() ? tokens.get(path.group(1)) : null;
                int status = token == null ? 404 : token.equals(path.group(2)) ? 204 : 401;
                if (status == 204) {
                    Matcher content = CONTENT.matcher(body);
                    String text = content.find() ? ESCAPE.matcher(content.group(1)).replaceAll(e -> e.group(1).equals("n") ? "\n" : Matcher.quoteReplacement(e.group(1))) : "";
                    received.add(text);
                    out.accept("[discord] " + text);
                    exchange.sendResponseHeaders(204, -1);
                    return;
                }
                out.accept("[discord] HTTP " + status + " for " + exchange.getRequestURI().getPath().replaceAll("/[^/]+$", "/..."));
                byte[] error = (status == 404 ? "{\"message\": \"Unknown Webhook\", \"code\": 10015}" : "{\"message\": \"Invalid Webhook Token\", \"code\": 50027}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, error.length);
                exchange.getResponseBody().write(error);
            }
        });
        server.start();
    }

    /** Starts a receiver when -Dstandin.keystore is given; null otherwise or when it cannot start. */
    public static WebhookReceiver start(Consumer<String> out) {
        String keystore = System.getProperty("standin.keystore");
        if (keystore == null) return null;
        try {
            WebhookReceiver receiver = new WebhookReceiver(keystore, out);
            out.accept("[server] Discord webhook receiver (stand-in) on https://127.0.0.1:443, webhooks: " + System.getProperty("standin.webhooks", DEFAULT_WEBHOOKS));
            return receiver;
        } catch (Exception e) {
            out.accept("[server] Discord webhook receiver (stand-in) not started: " + e);
            return null;
        }
    }

    @Override public void close() { server.stop(0); }
}
