package com.tordalio.mobile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Kind 1, run on the bridge's executor: the ext-sso check. The site's token buys a session cookie,
 * kept in the bridge's CookieStore, and the HTTP status (-1 when the request fails) goes to the
 * callback on the main handler.
 */
public final class ExtSsoTask implements Runnable {
    public final WebAuthBridge bridge;
    public final String webToken;
    public final Function1 callback;
    public final int kind;

    public ExtSsoTask(WebAuthBridge bridge, String webToken, Function1 callback, int kind) {
        this.bridge = bridge;
        this.webToken = webToken;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int status;
        try {
            URL url = new URL("https://brightwave.example/api/auth/ext-sso");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Authorization", "Bearer " + this.webToken);
            conn.setDoOutput(true);
            // Closing the empty body sends the POST with no content; the token travels only in the
            // header.
            conn.getOutputStream().close();
            // Any status, 401 included, is passed on as it is; only an exception gives -1.
            status = conn.getResponseCode();
            ArrayList<String> setCookies = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // Header names are matched case-insensitively. The status line has a null key,
                // which never matches.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    setCookies.addAll(header.getValue());
                }
            }
            // Cookies are saved whatever the status was.
            this.bridge.cookies.saveCookies(url.toURI(), setCookies);
            conn.disconnect();
        } catch (Throwable th) {
            status = -1;
        }
        // Posted in every case, so the callback runs exactly once, on the main thread.
        this.bridge.mainHandler.post(new IntCallbackRunnable(this.callback, status));
    }
}
