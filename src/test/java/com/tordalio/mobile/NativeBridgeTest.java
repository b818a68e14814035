/*
 * Exercises the UTNative interface that the web app page calls. Each test opens the web app with a
 * site session through Page.openWebApp, calls the bridge methods directly as the page's script
 * would, and checks what comes out: notifications, cookies, toasts, started intents, the mode and
 * the scripts each view ran. Results produced on worker threads are waited for with await, and
 * work posted to the main looper is run with idle.
 */
package com.tordalio.mobile;

import static com.tordalio.mobile.Page.answerAuth;
import static com.tordalio.mobile.Page.await;
import static com.tordalio.mobile.Page.idle;
import static com.tordalio.mobile.Page.js;
import static com.tordalio.mobile.Page.login;
import static com.tordalio.mobile.Page.openWebApp;
import static com.tordalio.mobile.Page.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    static final URI SITE = URI.create("https://brightwave.example/");

    /**
     * The bridge is read back from the web app view's registered interfaces under the name
     * "UTNative", so the test calls the same object the page's JavaScript would.
     */
    static NativeBridge bridge(MainActivity app) {
        return (NativeBridge) shadowOf(app.webAppView).getJavascriptInterface("UTNative");
    }

    /**
     * Returns every notification posted so far, in posting order; the tests pick them by index.
     */
    static List<Notification> notifications(MainActivity app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    // The reply that fetch hands to window.__utNativeFetchDone, or null for "null".
    static JSONObject fetch(MainActivity app, String id, JSONObject opts) throws Exception {
        WebView view = app.webAppView;
        // The prefix includes the quoted id, so a reply meant for another request id does not
        // satisfy the wait.
        String call = "window.__utNativeFetchDone(" + JSONObject.quote(id) + ",";
        bridge(app).fetch(id, opts.toString());
        await(() -> js(view).startsWith(call));
        // The tokener reads only the JSON string literal after the comma and stops there, so the
        // closing ");" is ignored and the payload comes out unescaped.
        String payload = (String) new JSONTokener(js(view).substring(call.length())).nextValue();
        return payload.equals("null") ? null : new JSONObject(payload);
    }

    @Test
    public void notifyPostsOnTheNamedChannel() throws Exception {
        MainActivity app = openWebApp("nia");
        bridge(app).notify("Snipe", "Found one");
        // Null title and text still post a notification: it carries the app name as title and
        // empty text, as the second assertion shows.
        bridge(app).notify(null, null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel's id is "snipes" and its visible name is "Notifications".
        assertEquals("Notifications", nm.getNotificationChannel("snipes").getName().toString());
        assertEquals("Snipe: Found one", text(notifications(app).get(0)));
        assertEquals("AcmeApp: ", text(notifications(app).get(1)));
    }

    @Test
    public void clearCookiesEmptiesTheStore() throws Exception {
        MainActivity app = openWebApp("carl");
        // openWebApp's ext-sso left a session cookie for the site, so the store is non-empty
        // before clearing.
        assertNotNull(app.cookies.getCookieHeader(SITE));
        bridge(app).clearCookies();
        assertNull(app.cookies.getCookieHeader(SITE));
    }

    @Test
    public void loadBundleInjectsOnlyTheKnownBundles() throws Exception {
        MainActivity app = openWebApp("lia");
        // assertSame checks identity, not equality: the same String object means no script ran at
        // all for "evil" or null, not merely an equal one.
        String before = js(app.webAppView);
        bridge(app).loadBundle("evil");
        bridge(app).loadBundle(null);
        idle();
        assertSame(before, js(app.webAppView));
        bridge(app).loadBundle("main2");
        idle();
        // A known name injects the asset file of that name unchanged, e.g. "main2" runs the text
        // of main2.js.
        assertEquals(new String(app.getAssets().open("main2.js").readAllBytes()), js(app.webAppView));
    }

    @Test
    public void openUrlKeepsSiteLinksAndSendsOthersOut() throws Exception {
        MainActivity app = openWebApp("otto");
        // Consumes the permission request started at launch, so later reads of started activities
        // see only what openUrl starts.
        shadowOf(app).getNextStartedActivity(); // the notification permission request
        // A non-https scheme on the site host and a null URL are both dropped: the mode stays
        // WEBAPP and nothing is started.
        bridge(app).openUrl("ftp://brightwave.example/x");
        bridge(app).openUrl(null);
        idle();
        assertEquals(PageMode.WEBAPP, app.mode);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A site link switches to the account view and routes inside the page; the path is moved
        // to the current language, /de/dashboard becoming /en/dashboard, and the quoted path
        // escapes each slash as \/.
        bridge(app).openUrl("https://brightwave.example/de/dashboard");
        idle();
        assertEquals(PageMode.ACCOUNT, app.mode);
        assertEquals(android.view.View.VISIBLE, app.siteView.getVisibility());
        assertTrue(js(app.siteView).endsWith("(\"\\/en\\/dashboard\");"));

        // A link to any other host leaves the app as an ACTION_VIEW intent carrying the URL
        // unchanged.
        bridge(app).openUrl("http://elsewhere.example/x");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://elsewhere.example/x", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void requireSiteLoginHandsTheSiteSessionOverAgain() throws Exception {
        MainActivity app = openWebApp("rita");
        WebView view = app.webAppView;
        bridge(app).requireSiteLogin();
        idle();
        // answerAuth replies to the auth script the site view ran last; the hand-over asks twice
        // here, each reply carrying a token freshly issued by login.
        answerAuth(app, session(login("rita"), "rita"));
        answerAuth(app, session(login("rita"), "rita"));
        // The hand-over ends with a script in the web app view naming __utShellSessionReady; await
        // is needed because the ext-sso check runs off the main thread.
        await(() -> js(view).contains("__utShellSessionReady"));

        // Again within a minute: the session error, and no new check.
        bridge(app).requireSiteLogin();
        idle();
        answerAuth(app, session(login("rita"), "rita"));
        answerAuth(app, session(login("rita"), "rita"));
        // The second request, within a minute of the first, shows this toast instead of checking
        // again.
        assertEquals("Could not start your WebApp session. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requireSiteLoginWithARefusedTokenShowsTheSessionError() throws Exception {
        MainActivity app = openWebApp("sam");
        bridge(app).requireSiteLogin();
        idle();
        // A token that login never issued is refused by the ext-sso check, which ends in the
        // session error toast.
        answerAuth(app, session("forged", "sam"));
        answerAuth(app, session("forged", "sam"));
        // The toast appears only after the ext-sso request returns from the executor, so the test
        // polls for it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not start your WebApp session. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requireSiteLoginWithoutASiteSessionShowsTheLogin() throws Exception {
        MainActivity app = openWebApp("tom");
        bridge(app).requireSiteLogin();
        idle();
        // A null token means the site has no session: nothing is sent to ext-sso, loginRequested
        // is set, the account view is shown and the login toast appears.
        answerAuth(app, "{\"token\":null}");
        assertTrue(app.loginRequested);
        assertEquals(PageMode.ACCOUNT, app.mode);
        assertEquals(WebAppTest.LOGIN_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchSendsTheSiteSessionAndKeepsItsCookies() throws Exception {
        MainActivity app = openWebApp("fay");
        // The reply gives status, contentType and the body as text; the username fay shows the
        // session cookie from openWebApp went with the request.
        JSONObject me = fetch(app, "f1", new JSONObject().put("url", "https://brightwave.example/api/auth/me").put("headers", new JSONObject().put("Accept", "application/json")));
        assertEquals(200, me.getInt("status"));
        assertEquals("application/json", me.getString("contentType"));
        assertEquals("fay", new JSONObject(me.getString("body")).getString("username"));

        // With wantsBase64 the body arrives Base64-encoded; flag 0 is Base64.DEFAULT.
        JSONObject raw = fetch(app, "f2", new JSONObject().put("url", "https://brightwave.example/api/auth/me").put("wantsBase64", true));
        assertEquals("{\"username\":\"fay\"}", new String(Base64.decode(raw.getString("body"), 0)));

        // The method and body from opts are sent, and the login reply's body carries a token.
        JSONObject login = fetch(app, "f3", new JSONObject().put("url", "https://brightwave.example/api/auth/login").put("method", "POST").put("body", "{\"username\":\"gus\"}"));
        assertTrue(new JSONObject(login.getString("body")).has("token"));

        fetch(app, "f4", new JSONObject().put("url", "https://brightwave.example/api/auth/logout").put("method", "POST"));
        // The logout reply's cookies leave the store empty for the site, so the next call to me
        // answers 401.
        assertNull(app.cookies.getCookieHeader(SITE));
        assertEquals(401, fetch(app, "f5", new JSONObject().put("url", "https://brightwave.example/api/auth/me")).getInt("status"));

        // Plain http and a non-default port are both answered with "null", not with a reply
        // object.
        assertNull(fetch(app, "f6", new JSONObject().put("url", "http://brightwave.example/api/auth/me")));
        assertNull(fetch(app, "f7", new JSONObject().put("url", "https://brightwave.example:1/")));
    }

    @Test
    public void siteLogoutClosesTheWebAppAndGoesToTheLogin() throws Exception {
        MainActivity app = openWebApp("uma");
        bridge(app).siteLogout();
        idle();
        // Logging out of the site tears the web app view down to null and leaves the account tab
        // selected.
        assertNull(app.webAppView);
        assertEquals(PageMode.ACCOUNT, app.mode);
        assertEquals(PageMode.ACCOUNT, app.nav.selectedTab);
        // The site view runs one script that posts to the API's logout endpoint and then routes to
        // the language's login path.
        assertTrue(js(app.siteView).contains("https://api.brightwave.example/api/auth/logout"));
        assertTrue(js(app.siteView).endsWith("(\"\\/en\\/login\");"));

        MainActivity offSite = openWebApp("vic");
        NativeBridge bridge = bridge(offSite);
        // With the website tab active and the site view on another host, routing inside the page
        // is not possible, so the localized login URL is loaded in full instead.
        offSite.nav.websiteTab.container.performClick();
        offSite.siteView.loadUrl("https://elsewhere.example/");
        bridge.siteLogout();
        idle();
        assertEquals("https://brightwave.example/en/login", shadowOf(offSite.siteView).getLastLoadedUrl());
    }

    @Test
    public void logWritesOnlyInADebuggableApp() throws Exception {
        MainActivity app = openWebApp("wes");
        bridge(app).log("quiet");
        assertTrue(ShadowLog.getLogsForTag("AcmeApp").isEmpty());
        // The debuggable flag is read on each call, so the same bridge stays silent before the
        // flag is set and writes to the "AcmeApp" tag after.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        bridge(app).log("loud");
        assertEquals("loud", ShadowLog.getLogsForTag("AcmeApp").get(0).msg);
    }

    @Test
    public void saveFileWritesToDownloadsAndSaysSo() throws Exception {
        MainActivity app = openWebApp("xia");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The resolver hands out /1 and then /2 for successive inserts into Downloads, so
        // registering a stream for /1 captures the first file's bytes.
        Uri first = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(first, saved);
        bridge(app).saveFile("cards.csv", "a,b");
        await(() -> notifications(app).size() == 1);
        assertEquals("AcmeApp: Saved to Downloads: cards.csv", text(notifications(app).get(0)));
        assertEquals("a,b", saved.toString());
        // The MIME type follows the file's extension: cards.csv is inserted as text/csv.
        assertEquals("text/csv", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // A stream that throws on every write makes the save fail, which turns into an error
        // notification naming the file.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2"), () -> new OutputStream() {
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        });
        bridge(app).saveFile("notes.txt", "x");
        await(() -> notifications(app).size() == 2);
        assertEquals("AcmeApp \u2014 error: Could not save notes.txt", text(notifications(app).get(1)));

        // Below API 29 the file goes to the app's own Downloads folder, and a name stays inside it.
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked through reflection and restored in finally, so a failing wait cannot
        // leave later tests on the old level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            bridge(app).saveFile("old.txt", "y");
            await(() -> notifications(app).size() == 3);
            bridge(app).saveFile("../escape.txt", "z");
            await(() -> notifications(app).size() == 4);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("y", new String(Files.readAllBytes(new File(downloads, "old.txt").toPath())));
        // The parent of the Downloads folder is where "../" would lead; nothing is written there,
        // and the name gets the error notification instead.
        assertFalse(new File(downloads.getParentFile(), "escape.txt").exists());
        assertEquals("AcmeApp \u2014 error: Could not save ../escape.txt", text(notifications(app).get(3)));
    }
}
