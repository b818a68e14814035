/*
 * Drives MainActivity's web app tab under Robolectric from both sides: the Page helpers click
 * tabs, finish page loads and answer each evaluated script by hand. Opening asks the site view for
 * its token, trades it for a session cookie, then shows a second WebView in the content frame.
 * Once that page reports loaded with the bridge script in place, queued bundles and deep-link
 * calls run. The tests also cover the login detour without a token, the ten-second timeout, reuse
 * or recheck of an open view, logout on a lost site token and parsing of the token answer.
 */
package com.tordalio.mobile;

import static com.tordalio.mobile.Page.answer;
import static com.tordalio.mobile.Page.answerAuth;
import static com.tordalio.mobile.Page.await;
import static com.tordalio.mobile.Page.clickWebApp;
import static com.tordalio.mobile.Page.idle;
import static com.tordalio.mobile.Page.js;
import static com.tordalio.mobile.Page.launch;
import static com.tordalio.mobile.Page.loadWebApp;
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

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    /**
     * Must match the app's toast text exactly; it is shown both for a missing token and for a
     * timed-out request.
     */
    static final String LOGIN_TOAST = "Log in to your Brightwave account to open the WebApp.";

    /**
     * Reads a whole asset with the platform default charset, to compare against the script a
     * WebView last evaluated.
     */
    static String asset(MainActivity app, String name) throws Exception {
        return new String(app.getAssets().open(name).readAllBytes());
    }

    @Test
    public void firstOpenTradesTheSiteTokenForASessionAndInjectsTheBridge() throws Exception {
        MainActivity app = launch();
        clickWebApp(app);
        assertTrue(app.opening);
        assertEquals(View.VISIBLE, app.nav.busySpinner.getVisibility());
        assertTrue(js(app.siteView).startsWith(WebAuthBridge.AUTH_SCRIPT));

        answerAuth(app, session(login("ana"), "ana"));
        // The view is not there right after the answer, so the test polls until the session
        // exchange has created it.
        await(() -> app.webAppView != null);
        WebView view = app.webAppView;
        assertEquals(2, app.contentFrame.getChildCount());
        assertSame(app.contentFrame, view.getParent());
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/web-app/"));
        // The exchange leaves a session cookie for the site in the app's own cookie store.
        assertNotNull(app.cookies.getCookieHeader(URI.create("https://brightwave.example/")));
        assertEquals(PageMode.WEBAPP, app.mode);
        assertEquals(PageMode.WEBAPP, app.nav.selectedTab);
        assertEquals(View.GONE, app.nav.busySpinner.getVisibility());
        assertFalse(app.opening);

        // The bridge asks for main before the page is ready: it waits.
        NativeBridge bridge = (NativeBridge) shadowOf(view).getJavascriptInterface("UTNative");
        bridge.loadBundle("main");
        idle();
        // The bundle name gains a .js suffix: main is held as pendingAsset main.js.
        assertEquals("main.js", app.pendingAsset);

        loadWebApp(view);
        // Page finish makes the app ask, through a script naming __utBridgeInjected, whether the
        // bridge is already there; answering false makes it run ut-bridge.js and mark the page
        // ready.
        assertTrue(js(view).contains("__utBridgeInjected"));
        answer(view, "false");
        assertTrue(app.webAppReady);
        // The held bundle is cleared once ready, while the last evaluated script stays the bridge
        // asset.
        assertNull(app.pendingAsset);
        assertEquals(asset(app, "ut-bridge.js"), js(view));

        bridge.loadBundle("main");
        idle();
        assertEquals(asset(app, "main.js"), js(view));
    }

    @Test
    public void aReloadWithTheBridgeInPlaceReplaysThePendingBundleAndDeepLink() throws Exception {
        MainActivity app = openWebApp("ben");
        WebView view = app.webAppView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        loadWebApp(view);
        // Keeps the callback of the ready check from this first load, to answer it after a new
        // load has begun.
        ValueCallback<String> stale = shadowOf(view).getLastEvaluatedJavascriptCallback();
        // A new load starts, so the page is no longer ready and the asset and deep link below are
        // held instead of run.
        client.onPageStarted(view, view.getUrl(), null);
        app.injectAsset("main2.js");
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tordalio://discord-callback?code=c1")));
        client.onPageFinished(view, view.getUrl());
        // The answer for the load before changes nothing.
        stale.onReceiveValue("true");
        assertFalse(app.webAppReady);

        // True says the bridge survived the reload, so the held asset and deep-link call are
        // replayed, the deep-link call being the last script run.
        answer(view, "true");
        assertTrue(app.webAppReady);
        assertNull(app.pendingAsset);
        assertNull(app.pendingDiscordJs);
        // Worked case: code=c1 with no error passes "c1" and an empty string; the later
        // error=denied link passes an empty code and "denied".
        assertEquals("window.__utDiscordCode && window.__utDiscordCode(\"c1\",\"\");", js(view));

        // Once ready, a deep link runs at once and shows the web app.
        app.nav.websiteTab.container.performClick();
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tordalio://discord-callback?error=denied")));
        assertEquals("window.__utDiscordCode && window.__utDiscordCode(\"\",\"denied\");", js(view));
        assertEquals(PageMode.WEBAPP, app.mode);

        // Back goes back in the web app while it is shown.
        shadowOf(view).setCanGoBack(true);
        app.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(0, shadowOf(app.siteView).getGoBackInvocations());
    }

    @Test
    public void noSiteTokenShowsTheLoginPageAndAFinishedLoginOpensTheWebApp() throws Exception {
        MainActivity app = launch();
        clickWebApp(app);
        answerAuth(app, "{\"token\":null,\"username\":null,\"net\":false}");
        assertFalse(app.opening);
        assertEquals(View.GONE, app.nav.busySpinner.getVisibility());
        assertEquals(PageMode.ACCOUNT, app.nav.selectedTab);
        // The path reaches the script as a JSON string, so its slashes are escaped: /en/login
        // appears as \/en\/login.
        assertTrue(js(app.siteView).endsWith("(\"\\/en\\/login\");"));
        assertEquals(LOGIN_TOAST, ShadowToast.getTextOfLatestToast());

        // Reaching the login page marks that a login was requested; leaving it for another site
        // page ends that and starts a fresh token request.
        SiteViewTest.visit(app, "https://brightwave.example/en/login");
        assertTrue(app.loginRequested);
        SiteViewTest.visit(app, "https://brightwave.example/en/dashboard");
        assertFalse(app.loginRequested);
        assertTrue(app.opening);
        assertTrue(js(app.siteView).startsWith(WebAuthBridge.AUTH_SCRIPT));

        // After a login, no token again leaves the login screen alone.
        ShadowToast.reset();
        answerAuth(app, "{}");
        assertFalse(app.opening);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSitePageThatNeverAnswersTimesOutAfterTenSeconds() {
        MainActivity app = launch();
        clickWebApp(app);
        // Main-looper time moves only when the test advances it: at nine seconds the request is
        // still open and the tenth second ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(app.opening);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.opening);
        assertEquals(LOGIN_TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(app.siteAuth.pendingCallbacks.isEmpty());
    }

    @Test
    public void reopeningReusesARecentViewAndRechecksAnOlderOne() throws Exception {
        MainActivity app = openWebApp("cleo");
        WebView view = app.webAppView;
        app.nav.websiteTab.container.performClick();
        String siteScript = js(app.siteView);
        clickWebApp(app);
        assertEquals(PageMode.WEBAPP, app.mode);
        // Reopening right after the first open asks the site nothing: the site view's last script
        // is the very same string object.
        assertSame(siteScript, js(app.siteView));

        // A site navigation ends the grace time: the stored user is compared first.
        SiteViewTest.visit(app, "https://brightwave.example/en/news");
        answer(app.siteView, "true");
        app.nav.websiteTab.container.performClick();
        clickWebApp(app);
        answerAuth(app, session(login("cleo"), "cleo"));
        assertTrue(js(view).contains("utm.username"));
        // evaluateJavascript hands results back JSON-encoded, so this is a quoted string whose
        // content is the array ["true","cleo"]; cleo matches the token's user, so the view is kept
        // with no reload.
        answer(view, "\"[\\\"true\\\",\\\"cleo\\\"]\"");
        assertEquals(PageMode.WEBAPP, app.mode);
        assertEquals(0, shadowOf(view).getReloadInvocations());

        // Another user: ext-sso again, then the logged-in page reloads.
        app.lastLoginTime = 0;
        app.nav.websiteTab.container.performClick();
        clickWebApp(app);
        answerAuth(app, session(login("dan"), "dan"));
        answer(view, "\"[\\\"true\\\",\\\"cleo\\\"]\"");
        assertTrue(app.opening);
        await(() -> !app.opening);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(PageMode.WEBAPP, app.mode);

        // A view still loading is reloaded after ext-sso.
        app.lastLoginTime = 0;
        shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        app.nav.websiteTab.container.performClick();
        clickWebApp(app);
        answerAuth(app, session(login("dan"), "dan"));
        await(() -> !app.opening);
        assertEquals(2, shadowOf(view).getReloadInvocations());
        assertEquals(PageMode.WEBAPP, app.mode);
    }

    @Test
    public void aLostSiteTokenLogsOutOfTheWebApp() throws Exception {
        MainActivity app = openWebApp("eve");
        WebView view = app.webAppView;
        SiteViewTest.visit(app, "https://brightwave.example/en/news");
        assertTrue(js(app.siteView).contains("fc_auth_token"));
        answer(app.siteView, "false");
        // The app drops its reference and shows the website at once, but the old view stays in the
        // frame until its logout script answers.
        assertNull(app.webAppView);
        assertEquals(PageMode.WEBSITE, app.mode);
        assertTrue(js(view).contains("localStorage.removeItem('token_ut')"));
        assertSame(app.contentFrame, view.getParent());
        answer(view, "null");
        // The null answer to the script removing token_ut ends the logout: the view is detached
        // and destroyed.
        assertNull(view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
        // A late page load of the replaced view injects nothing.
        loadWebApp(view);
        answer(view, "false");
        // Though false now answers the check, this replaced view is not marked ready and the check
        // stays its last script, so no bridge goes in.
        assertFalse(app.webAppReady);
        assertTrue(js(view).contains("__utBridgeInjected"));
        await(() -> app.cookies.getCookieHeader(URI.create("https://brightwave.example/")) == null);
    }

    @Test
    public void authResultsParseThePayloadAndGoOnlyToTheirRequest() throws Exception {
        MainActivity app = launch();
        ArrayList<Object> results = new ArrayList<>();
        // Each row pairs a raw auth answer with the Result text expected: unparsable or null text
        // is a network error, empty strings become null, and the net flag is carried through.
        String[][] cases = {
                {"not json", "Result(token=null, username=null, networkError=true)"},
                {null, "Result(token=null, username=null, networkError=true)"},
                {"{\"token\":\"\",\"username\":\"\"}", "Result(token=null, username=null, networkError=false)"},
                {"{\"token\":\"t\",\"username\":null,\"net\":true}", "Result(token=t, username=null, networkError=true)"},
                {"{\"token\":\"t\",\"username\":\"u\"}", "Result(token=t, username=u, networkError=false)"},
        };
        for (String[] c : cases) {
            results.clear();
            app.siteAuth.requestToken(app.siteView, r -> results.add(r.toString()));
            answerAuth(app, c[0]);
            // Each case is answered twice, yet the list must hold one result, so a second answer
            // reaches no callback.
            answerAuth(app, c[0]);
            assertEquals(java.util.List.of(c[1]), results);
        }
        // Off the site, no script: a non-network failure at once.
        app.siteView.loadUrl("https://elsewhere.example/");
        app.siteAuth.requestToken(app.siteView, r -> results.add(r.toString()));
        assertEquals("Result(token=null, username=null, networkError=false)", results.get(results.size() - 1));
    }
}
