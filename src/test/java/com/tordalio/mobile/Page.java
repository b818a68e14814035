package com.tordalio.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import site.SiteServer;

/**
 * Acts as the user, as the WebView engine and as the site's pages, which Robolectric does not run.
 */
final class Page {
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        // ACTION_MAIN alone, without the launcher category.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles the main looper until done holds, while the app's worker threads run.
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 20 seconds. Each turn sleeps 20 ms so the workers can progress, then runs
        // the posted tasks.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static String js(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    // The page's answer to the last script the view ran.
    static void answer(WebView view, String value) {
        // Delivers the value as the engine would, then runs whatever the reply posted.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    /**
     * The pill's clickable view is the parent of the label.
     */
    static void clickWebApp(MainActivity app) {
        ((View) app.nav.webAppLabel.getParent()).performClick();
        idle();
    }

    // The site's login page: the stand-in server issues a new token.
    static String login(String username) throws Exception {
        // The server must be running before the login request is sent.
        SiteServer.start();
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.brightwave.example/api/auth/login").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(new JSONObject().put("username", username).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
    }

    // The site page's reply (UTShell.authResult) to the auth script that requestToken ran.
    static void answerAuth(MainActivity app, String payload) {
        String script = js(app.siteView);
        // The request id is the last quoted string in the script, between (" and ").
        app.siteAuth.authResult(script.substring(script.lastIndexOf("(\"") + 2, script.lastIndexOf("\")")), payload);
        idle();
    }

    static String session(String token, String username) throws Exception {
        return new JSONObject().put("token", token).put("username", username).toString();
    }

    static void loadWebApp(WebView view) {
        // Started and then finished, as one full load: retryCount rises and the bridge check runs.
        shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
    }

    // The pill with a site session: ext-sso, then the web app page loads without the bridge.
    static MainActivity openWebApp(String username) throws Exception {
        MainActivity app = launch();
        clickWebApp(app);
        // The answer must carry a fresh token from login.
        answerAuth(app, session(login(username), username));
        await(() -> app.webAppView != null);
        loadWebApp(app.webAppView);
        // false means the bridge is not in the page yet.
        answer(app.webAppView, "false");
        return app;
    }
}
