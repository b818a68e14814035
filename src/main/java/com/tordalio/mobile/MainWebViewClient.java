/*
 * Keeps activity state in step with navigation in the view it serves. After each history change on
 * an allowed host, doUpdateVisitedHistory picks up a language from the first path segment, records
 * the URL for its page mode, updates the selected tab, checks the site's stored auth token when a
 * web app view exists, and opens the web app once a pending login leaves the sign-in pages.
 * shouldOverrideUrlLoading keeps main-frame http(s) links in the view. The exceptions are web-app
 * links, which switch mode, and links to externalHosts or with other schemes, which go to
 * openExternal.
 */
package com.tordalio.mobile;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean shouldRefresh) {
        MainActivity mainActivity = this.activity;
        final Uri uri = Uri.parse(url);
        // A host outside WebAuthBridge.ALLOWED_HOSTS, or a null host, leaves all activity state
        // untouched.
        if (!CollectionsKt.contains(WebAuthBridge.ALLOWED_HOSTS, uri.getHost())) {
            return;
        }
        final List path = uri.getPathSegments();
        final String segment = path.isEmpty() ? null : (String) path.get(0);
        String normalizeLanguage = LocalizedStrings.normalizeLanguage(segment);
        // only a first path segment that already is a supported language switches the language
        if (normalizeLanguage != null && Intrinsics.areEqual(normalizeLanguage, segment)) {
            // Only a real change of language is written to prefs under site_lang and relabels the
            // nav, so revisiting pages in the current language costs nothing.
            if (!Intrinsics.areEqual(normalizeLanguage, mainActivity.lang)) {
                mainActivity.lang = normalizeLanguage;
                SharedPreferences prefs = mainActivity.prefs;
                BottomNavView nav = null;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    prefs = null;
                }
                prefs.edit().putString("site_lang", normalizeLanguage).apply();
                BottomNavView bottomNavView = mainActivity.nav;
                if (bottomNavView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nav");
                } else {
                    nav = bottomNavView;
                }
                nav.setTexts(normalizeLanguage);
            }
        }
        PageMode mode = MainActivity.pageModeFor(uri);
        mainActivity.urlOverrides.put(mode, url);
        final String pagePath = MainActivity.sitePath(uri);
        mainActivity.lastLoginTime = 0L;
        // While the web app mode is showing, site navigation does not take the tab highlight away
        // from it.
        if (mainActivity.mode != PageMode.WEBAPP && mode != mainActivity.mode) {
            mainActivity.mode = mode;
            BottomNavView navView = mainActivity.nav;
            if (navView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nav");
                navView = null;
            }
            navView.selectTab(mode);
        }
        // With a web app view open, the site's fc_auth_token presence (true, false, or null if
        // localStorage throws) reaches ActivityCallback kind 1 through BooleanValueCallback. That
        // callback logs out only on false. When the site view is not on an allowed host, null is
        // passed instead, which never logs out.
        if (mainActivity.webAppView != null) {
            if (mainActivity.siteAuth == null) {
                Intrinsics.throwUninitializedPropertyAccessException("siteAuth");
            }
            WebView webView = mainActivity.siteView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("siteView");
                webView = null;
            }
            ActivityCallback callback = new ActivityCallback(mainActivity, 1);
            String siteUrl = webView.getUrl();
            if (CollectionsKt.contains(WebAuthBridge.ALLOWED_HOSTS, siteUrl != null ? Uri.parse(siteUrl).getHost() : null)) {
                webView.evaluateJavascript("(function(){try{return !!localStorage.getItem('fc_auth_token');}catch(e){return null;}})()", new BooleanValueCallback(callback));
            } else {
                callback.invoke(null);
            }
        }
        // A pending login waits while the path starts with any sign-in prefix. The test is
        // case-sensitive, so /login/step2 waits but /Login does not. The first path outside those
        // prefixes clears the flag and opens the web app.
        if (mainActivity.loginRequested) {
            List signInPaths = CollectionsKt.listOf(new String[]{"/login", "/register", "/forgot-password", "/reset-password", "/verify-email", "/auth/"});
            if (!(signInPaths instanceof Collection) || !signInPaths.isEmpty()) {
                Iterator it = signInPaths.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object element = it.next();
                    String prefix = (String) element;
                    if (StringsKt.startsWith(pagePath, prefix, false)) {
                        return;
                    }
                }
            }
            mainActivity.loginRequested = false;
            mainActivity.openWebApp(true);
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself; subframe requests are never
     * intercepted.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        if (!req.isForMainFrame()) {
            return false;
        }
        final Uri uri = req.getUrl();
        // Any scheme other than http or https, such as mailto, is handed to openExternal.
        if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")) {
            this.activity.openExternal(uri);
            return true;
        }
        String string = uri.toString();
        // This is a substring match anywhere in the URL, query included; such links switch to the
        // web app mode instead of loading here.
        if (StringsKt.contains(string, "/ultimate-team/web-app", false)) {
            this.activity.switchMode(PageMode.WEBAPP);
            return true;
        }
        final String h = uri.getHost();
        String host_extracted = h;
        if (host_extracted == null) {
            host_extracted = "";
        }
        List hosts = MainActivity.externalHosts;
        if (!(hosts instanceof Collection) || !((Collection) hosts).isEmpty()) {
            for (Object element : hosts) {
                String external = (String) element;
                // Matches the host itself or any subdomain. With external host "example.com", both
                // "example.com" and "cdn.example.com" match, but "badexample.com" does not.
                if (!Intrinsics.areEqual(host_extracted, external) && !StringsKt.endsWith(host_extracted, "." + external, false)) {
                    continue;
                }
                this.activity.openExternal(uri);
                return true;
            }
        }
        // Any other http(s) main-frame link loads in this view.
        return false;
    }

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
