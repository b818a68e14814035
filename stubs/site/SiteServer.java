// Stand-in for the site's API server (brightwave.example, www. and api.): HTTPS on 127.0.0.1:443,
// reached under the site's names through the JVM's hosts file (stubs/site/hosts) and trusted
// through stubs/site/truststore.p12. Tokens and sessions live in memory while it runs.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class SiteServer {
    // token -> username, for POST /api/auth/login; session id -> username, for ext-sso's cookie
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static HttpsServer server;

    // Starts serving once per JVM; a copy of this class in another class loader may serve already.
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/site/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (org.json.JSONException badJson) {
                send(ex, 400, "{}");
            }
        });
        server.start();
    }

    static void handle(HttpExchange ex) throws java.io.IOException, org.json.JSONException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String session = cookie(ex, "sid");
        String user;
        switch (route) {
            case "POST /api/auth/login":
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String token = UUID.randomUUID().toString();
                tokens.put(token, new JSONObject(body).getString("username"));
                send(ex, 200, new JSONObject().put("token", token).toString());
                return;
            case "POST /api/auth/ext-sso":
                user = bearer != null ? tokens.get(bearer) : null;
                if (user == null) {
                    send(ex, 401, "{}");
                    return;
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, user);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; Secure; HttpOnly");
                send(ex, 201, "{}");
                return;
            case "GET /api/auth/me":
                user = session != null ? sessions.get(session) : null;
                if (user == null && bearer != null) {
                    user = tokens.get(bearer);
                }
                if (user == null) {
                    send(ex, 401, "{}");
                    return;
                }
                send(ex, 200, new JSONObject().put("username", user).toString());
                return;
            case "POST /api/auth/logout":
                if (session != null) {
                    sessions.remove(session);
                }
                ex.getResponseHeaders().add("Set-Cookie", "sid=; Max-Age=0; Path=/");
                send(ex, 200, "{}");
                return;
            default:
                send(ex, 404, "{}");
        }
    }

    static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    static void send(HttpExchange ex, int status, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
