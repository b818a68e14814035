/*
 * Drives MainActivity's site view by calling its WebViewClient, download listener, back handling,
 * insets listener and debug broadcast receiver directly. The checks read the URL loaded, the
 * router script last evaluated, intents started, the mode and the bottom bar. Language, tab and
 * remembered page per mode all follow from the URLs the view reports. The closing test checks the
 * static helpers sitePath, pageModeFor and the LocalizedStrings functions, and the instance helper
 * localizeUrl, without any navigation.
 */
package com.tordalio.mobile;

import static com.tordalio.mobile.Page.idle;
import static com.tordalio.mobile.Page.js;
import static com.tordalio.mobile.Page.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SiteViewTest {
    /**
     * Reports a history update with isReload false, the event the app reads to track navigation;
     * idle then runs what it posted.
     */
    static void visit(MainActivity app, String url) {
        shadowOf(app.siteView).getWebViewClient().doUpdateVisitedHistory(app.siteView, url, false);
        idle();
    }

    /**
     * Builds a minimal main-frame GET request with a user gesture; the result is true when the app
     * takes the link itself and false when the site view should load it.
     */
    static boolean route(MainActivity app, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        boolean handled = shadowOf(app.siteView).getWebViewClient().shouldOverrideUrlLoading(app.siteView, request);
        idle();
        return handled;
    }

    /**
     * The path must be the script's last, JSON-quoted argument, quoted the same way the app quotes
     * it.
     */
    static void assertPushed(MainActivity app, String path) {
        assertTrue(js(app.siteView).contains("history.pushState"));
        assertTrue(js(app.siteView).endsWith("(" + JSONObject.quote(path) + ");"));
    }

    /**
     * Each call takes the next started intent off the queue, so consecutive calls see successive
     * intents and null once none remain.
     */
    static String started(MainActivity app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void startLoadsTheSiteInTheDeviceLanguageWithTheBarInIt() {
        MainActivity app = launch();
        // With no saved language the device's English gives the /en root, the English labels and
        // the website tab.
        assertEquals("https://brightwave.example/en", shadowOf(app.siteView).getLastLoadedUrl());
        assertEquals("Website", app.nav.websiteTab.label.getText().toString());
        assertEquals("WebApp", app.nav.webAppLabel.getText().toString());
        assertEquals("My Account", app.nav.accountTab.label.getText().toString());
        assertEquals(PageMode.WEBSITE, app.nav.selectedTab);
    }

    @Test
    public void startPrefersTheSavedLanguageAndTurnsTheBarForArabic() {
        // A saved site_lang in the "ut_shell" preferences outweighs the device language; Arabic
        // also lays the bar out right to left.
        RuntimeEnvironment.getApplication().getSharedPreferences("ut_shell", Context.MODE_PRIVATE).edit().putString("site_lang", "ar").commit();
        MainActivity app = launch();
        assertEquals("https://brightwave.example/ar", shadowOf(app.siteView).getLastLoadedUrl());
        assertEquals("حسابي", app.nav.accountTab.label.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, app.nav.getLayoutDirection());
    }

    /**
     * The region is dropped, so pt-BR resolves to the supported "pt".
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void startTakesASupportedDeviceLanguage() {
        assertEquals("https://brightwave.example/pt", shadowOf(launch().siteView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "fi")
    public void startFallsBackToEnglishForAnUnsupportedDeviceLanguage() {
        assertEquals("https://brightwave.example/en", shadowOf(launch().siteView).getLastLoadedUrl());
    }

    @Test
    public void tabsNavigateThroughTheSiteRouterAndRememberEachModesPage() {
        MainActivity app = launch();
        // The account tab routes to the dashboard inside the page rather than reloading, and both
        // the mode and the selected tab follow.
        app.nav.accountTab.container.performClick();
        assertPushed(app, "/en/dashboard");
        assertEquals(PageMode.ACCOUNT, app.mode);
        assertEquals(PageMode.ACCOUNT, app.nav.selectedTab);

        // The visit records /en/news/42 as the website mode's page, so leaving the account page
        // and clicking the website tab routes back there.
        visit(app, "https://brightwave.example/en/news/42");
        app.siteView.loadUrl("https://brightwave.example/en/dashboard/orders");
        app.nav.websiteTab.container.performClick();
        assertPushed(app, "/en/news/42");
        assertEquals(PageMode.WEBSITE, app.nav.selectedTab);

        // The active tab again goes to its root.
        app.siteView.loadUrl("https://brightwave.example/en/news/42");
        app.nav.websiteTab.container.performClick();
        assertPushed(app, "/en");

        // Off the site hosts, a full load.
        app.siteView.loadUrl("https://elsewhere.example/page");
        // On a host that is not the site, the account tab falls back to a full load of its
        // localized root.
        app.nav.accountTab.container.performClick();
        assertEquals("https://brightwave.example/en/dashboard", shadowOf(app.siteView).getLastLoadedUrl());
    }

    @Test
    public void navigationSwitchesLanguageAndTabExceptInTheWebApp() {
        MainActivity app = launch();
        // A visit under /fr sets the language, saves it, relabels the bar and, since dashboard is
        // an account path, selects the account tab.
        visit(app, "https://brightwave.example/fr/dashboard");
        assertEquals("fr", app.lang);
        assertEquals("fr", app.prefs.getString("site_lang", null));
        assertEquals("Mon compte", app.nav.accountTab.label.getText().toString());
        assertEquals(PageMode.ACCOUNT, app.nav.selectedTab);

        // Off the site hosts nothing changes.
        visit(app, "https://elsewhere.example/de/news");
        assertEquals("fr", app.lang);
        assertEquals(PageMode.ACCOUNT, app.mode);

        // In web app mode a visit changes neither mode nor tab but is remembered as the website
        // mode's URL for later.
        app.mode = PageMode.WEBAPP;
        visit(app, "https://brightwave.example/fr/news");
        assertEquals(PageMode.WEBAPP, app.mode);
        assertEquals(PageMode.ACCOUNT, app.nav.selectedTab);
        assertEquals("https://brightwave.example/fr/news", app.urlOverrides.get(PageMode.WEBSITE));
    }

    @Test
    public void linksRouteToOtherAppsTheWebAppOrTheView() {
        MainActivity app = launch();
        started(app); // the notification permission request
        // Links the app takes return true and start ACTION_VIEW: mailto, YouTube and X go out,
        // while notyoutube.com and the site's own pages stay in the view and start nothing.
        assertTrue(route(app, "mailto:help@brightwave.example"));
        assertEquals("android.intent.action.VIEW mailto:help@brightwave.example", started(app));
        assertTrue(route(app, "https://m.youtube.com/watch?v=1"));
        assertEquals("android.intent.action.VIEW https://m.youtube.com/watch?v=1", started(app));
        assertTrue(route(app, "https://x.com/brightwave"));
        assertEquals("android.intent.action.VIEW https://x.com/brightwave", started(app));
        assertFalse(route(app, "https://notyoutube.com/"));
        assertFalse(route(app, "https://brightwave.example/en/news"));
        assertNull(started(app));

        // The web app path is taken over: opening is set and the site view runs the auth script to
        // fetch the site's token.
        assertTrue(route(app, "https://brightwave.example/en/ultimate-team/web-app"));
        assertTrue(app.opening);
        assertTrue(js(app.siteView).startsWith(WebAuthBridge.AUTH_SCRIPT));

        // Downloads are never handled in the view; the file's URL goes to another app as
        // ACTION_VIEW.
        shadowOf(app.siteView).getDownloadListener().onDownloadStart("https://brightwave.example/f.pdf", "ua", "", "application/pdf", 1);
        assertEquals("android.intent.action.VIEW https://brightwave.example/f.pdf", started(app));
    }

    @Test
    public void deepLinkWaitsForTheWebAppWhenItIsNotReady() {
        MainActivity app = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tordalio://discord-callback?code=abc&error=e")));
        // The code and error are JSON-quoted into a guarded call that does nothing until the page
        // defines __utDiscordCode; the script is queued because the web app is not ready.
        assertEquals("window.__utDiscordCode && window.__utDiscordCode(\"abc\",\"e\");", app.pendingDiscordJs);

        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tordalio://discord-callback?code=xyz")));
        // A later callback replaces the queued script, with a missing error given as "", while an
        // intent with a different scheme leaves it untouched.
        assertEquals("window.__utDiscordCode && window.__utDiscordCode(\"xyz\",\"\");", app.pendingDiscordJs);
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://brightwave.example/en")));
        assertEquals("window.__utDiscordCode && window.__utDiscordCode(\"xyz\",\"\");", app.pendingDiscordJs);
    }

    @Test
    public void backGoesBackInTheSiteThenLeavesTheActivity() {
        MainActivity app = launch();
        shadowOf(app.siteView).setCanGoBack(true);
        // With history the press goes back in the site view and the activity stays; without it the
        // handler declines and the activity finishes.
        app.onBackPressed();
        assertEquals(1, shadowOf(app.siteView).getGoBackInvocations());
        assertFalse(app.isFinishing());

        shadowOf(app.siteView).setCanGoBack(false);
        app.onBackPressed();
        assertEquals(1, shadowOf(app.siteView).getGoBackInvocations());
        assertTrue(app.isFinishing());
    }

    @Test
    public void insetsPadTheRootBySystemBars() {
        MainActivity app = launch();
        // The root is the content frame's parent, the view the insets listener pads: top 24 and
        // bottom 48 come straight from the system insets.
        View root = (View) app.contentFrame.getParent();
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void debugEvalRunsBroadcastScriptsOnlyInADebuggableApp() {
        MainActivity release = launch();
        release.sendBroadcast(new Intent("com.tordalio.EVAL").putExtra("js", "1+1"));
        idle();
        // A non-debuggable app ignores the EVAL broadcast, so the site view runs nothing.
        assertNull(js(release.siteView));

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity app = launch();
        app.sendBroadcast(new Intent("com.tordalio.EVAL").putExtra("js", "1+1"));
        idle();
        assertEquals("1+1", js(app.siteView));
        // js runs as given, js64 runs after Base64 decoding, and the js64 value "A" runs nothing,
        // leaving 2+2 as the last script.
        app.sendBroadcast(new Intent("com.tordalio.EVAL").putExtra("js64", Base64.encodeToString("2+2".getBytes(), 0)));
        idle();
        assertEquals("2+2", js(app.siteView));
        app.sendBroadcast(new Intent("com.tordalio.EVAL").putExtra("js64", "A"));
        idle();
        assertEquals("2+2", js(app.siteView));
    }

    @Test
    public void sitePathsModesAndLanguages() {
        assertEquals("/login", MainActivity.sitePath(Uri.parse("https://brightwave.example/en/login")));
        assertEquals("/", MainActivity.sitePath(Uri.parse("https://brightwave.example/en")));
        // Only a supported language's segment is stripped: /en/login gives /login and /en gives
        // "/", but /xx/login is kept whole.
        assertEquals("/xx/login", MainActivity.sitePath(Uri.parse("https://brightwave.example/xx/login")));
        // Auth and payment paths are account pages with or without a language prefix; other paths
        // such as news are website pages.
        assertEquals(PageMode.ACCOUNT, MainActivity.pageModeFor(Uri.parse("https://brightwave.example/de/auth/")));
        assertEquals(PageMode.ACCOUNT, MainActivity.pageModeFor(Uri.parse("https://brightwave.example/payment/ok")));
        assertEquals(PageMode.WEBSITE, MainActivity.pageModeFor(Uri.parse("https://brightwave.example/en/news")));

        MainActivity app = launch();
        // The language segment becomes the current one, keeping query and fragment; a path without
        // one gets it prefixed, as /xx becomes /en/xx, and other hosts are left unchanged.
        assertEquals("https://brightwave.example/en/news?a=1#top", app.localizeUrl("https://brightwave.example/fr/news?a=1#top"));
        assertEquals("https://brightwave.example/en/xx", app.localizeUrl("https://brightwave.example/xx"));
        assertEquals("https://elsewhere.example/fr", app.localizeUrl("https://elsewhere.example/fr"));

        // Case and separator do not matter: pt-BR and PT_br both give "pt"; an unsupported or
        // empty code gives null, and stringsFor falls back to the English strings.
        assertEquals("pt", LocalizedStrings.normalizeLanguage("pt-BR"));
        assertEquals("pt", LocalizedStrings.normalizeLanguage("PT_br"));
        assertNull(LocalizedStrings.normalizeLanguage("xx"));
        assertNull(LocalizedStrings.normalizeLanguage(""));
        assertEquals("Website", LocalizedStrings.stringsFor("xx").website);
    }
}
