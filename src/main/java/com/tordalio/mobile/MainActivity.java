/*
 * Hosts the site in siteView and a web app in webAppView, with a bottom navigation bar switching
 * among the three PageModes. onCreate builds the layout, restores the language, configures the
 * site view, loads the localized home page, then handles the launch intent. Site navigation goes
 * through localizeUrl and navigateSite, which prefix the language segment and use the page's
 * history when staying on an allowed host. openWebApp obtains a token through WebAuthBridge,
 * guarded by the opening flag. logout drops the web app view and its stored session. Discord
 * callbacks and the main scripts are held back until webAppReady is set.
 */
package com.tordalio.mobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import app.panels.CompatActivity;
import app.panels.ContextReadyListener;
import insets.InsetsHandler;
import state.CompatStateProvider;
import state.StateRegistry;

public final class MainActivity extends CompatActivity {

    /**
     * These are paths after the language segment that pageModeFor maps to ACCOUNT. Arrays.asList
     * gives a fixed-size list, so add or remove throws.
     */
    public static final List<String> accountPaths = Arrays.asList("/dashboard", "/login", "/register", "/forgot-password", "/reset-password", "/verify-email", "/auth/", "/payment/", "/admin");

    public static final List<String> externalHosts = Arrays.asList("youtube.com", "youtu.be", "tiktok.com", "discord.gg", "chromewebstore.google.com", "chrome.google.com", "play.google.com", "elitepvpers.com", "twitter.com", "x.com", "instagram.com", "facebook.com", "t.me");

    public long lastSiteTime;

    /**
     * Holds the URL per mode that switchMode opens when the site view has no URL yet or shows
     * another section; a missing entry falls back to urlFor.
     */
    public final HashMap<PageMode, String> urlOverrides;

    /**
     * Registered in onStart only for debuggable builds, and unregistered in onStop.
     */
    public final EvalReceiver evalReceiver;

    public BottomNavView nav;

    public FrameLayout contentFrame;

    public CookieStore cookies;

    /**
     * Set by showLogin and cleared whenever switchMode goes to a site mode.
     */
    public boolean loginRequested;

    public WebView siteView;

    public WebAuthBridge siteAuth;

    public SharedPreferences prefs;

    /**
     * Null until the web app is opened and again after logout; most web app methods return early
     * on null.
     */
    public WebView webAppView;

    /**
     * Gates Discord callback delivery and asset injection; openWebApp reuses the view only while
     * this is true.
     */
    public boolean webAppReady;

    /**
     * Set before the token request in openWebApp; while true, further openWebApp calls return at
     * once.
     */
    public boolean opening;

    public int retryCount;

    /**
     * openWebApp reuses a ready view only within 600000 ms (10 minutes) of this time; logout
     * resets it to 0.
     */
    public long lastLoginTime;

    /**
     * Callback script from handleIntent, kept when the web app was not ready to receive it.
     */
    public String pendingDiscordJs;

    public boolean restarted;

    public boolean dirty;

    public PageMode mode = PageMode.WEBSITE;

    /**
     * Language segment used in every URL built here; onCreate replaces the default.
     */
    public String lang = "en";

    /**
     * Only main.js or main2.js are remembered here, and a later request overwrites an earlier one.
     */
    public String pendingAsset;

    // Same-site targets are routed through the page's history router instead of a full reload.
    public final void navigateSite(String rawUrl) {
        // The URL is localized first, so the target always carries the current language segment.
        Uri uri = Uri.parse(localizeUrl(rawUrl));
        String url = this.siteView.getUrl();
        Uri current = url != null ? Uri.parse(url) : null;
        Set siteHosts = WebAuthBridge.ALLOWED_HOSTS;
        // The history route is taken only when both the current page and the target are on allowed
        // hosts.
        if (siteHosts.contains(current != null ? current.getHost() : null) && siteHosts.contains(uri.getHost())) {
            String encodedPath = uri.getEncodedPath();
            if (encodedPath == null) {
                encodedPath = "/";
            }

            String encodedQuery = uri.getEncodedQuery();
            String str3 = encodedQuery != null ? "?".concat(encodedQuery) : "";
            String encodedFragment = uri.getEncodedFragment();
            String str = encodedFragment != null ? "#".concat(encodedFragment) : "";
            StringBuilder sb = new StringBuilder();
            sb.append(encodedPath);
            sb.append(str3);
            sb.append(str);
            // JSONObject.quote turns the path into a valid JavaScript string literal.
            String quotedStr = JSONObject.quote(sb.toString());

            // The script does nothing when the page is already at p. Otherwise it pushes p and
            // fires popstate so the page's router renders it, then scrolls to the top. Any
            // exception falls back to a full location.href navigation.
            this.siteView.evaluateJavascript("(function(p){try{if(location.pathname+location.search+location.hash===p)return;history.pushState(null,'',p);dispatchEvent(new PopStateEvent('popstate',{state:null}));window.scrollTo(0,0);}catch(e){location.href=p;}})(" + quotedStr + ");", null);
        } else {
            // A change of host, or a page not yet on the site, needs a full load.
            this.siteView.loadUrl(uri.toString());
        }
    }

    /**
     * The state provider and context listener are registered in the constructor, before onCreate
     * runs.
     */
    public MainActivity() {
        ((StateRegistry) stateController.registry).registerProvider("androidx:appcompat", new CompatStateProvider(this));
        addContextListener(new ContextReadyListener(this));
        this.urlOverrides = new HashMap<>();
        this.evalReceiver = new EvalReceiver(this);
    }

    // Path of a site URL without its leading language segment.
    public static String sitePath(Uri uri) {
        // Example: "/en/login" gives "/login", because normalizeLanguage("en") returns "en"
        // unchanged. A first segment that normalizes to something else is kept, and an empty path
        // gives "/".
        List<String> pathSegments = uri.getPathSegments();
        int skip = 0;
        if (!pathSegments.isEmpty() && Objects.equals(LocalizedStrings.normalizeLanguage(pathSegments.get(0)), pathSegments.get(0))) {
            skip = 1;
        }
        String joinedPath = TextUtils.join("/", pathSegments.subList(skip, pathSegments.size()));
        return "/".concat(joinedPath);
    }

    /**
     * Example: ".../de/auth" gives "/auth", which equals "/auth/" with its slash trimmed, so the
     * result is ACCOUNT. Because of the prefix test, "/dashboardx" also matches "/dashboard". The
     * host is not checked.
     */
    public static PageMode pageModeFor(Uri uri) {
        String path = sitePath(uri);
        for (String accountPath : accountPaths) {
            // An account path matches with or without its trailing slash, or as a prefix.
            int end = accountPath.length();
            while (end > 0 && accountPath.charAt(end - 1) == '/') {
                end--;
            }
            if (path.equals(accountPath.substring(0, end)) || path.startsWith(accountPath)) {
                return PageMode.ACCOUNT;
            }
        }
        return PageMode.WEBSITE;
    }

    public final boolean isDebugBuild() {
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return false;
    }

    public final void switchMode(PageMode mode) {
        switch (mode) {
            case WEBAPP:
                // The web app tab skips the site logic below and goes through the token flow.
                openWebApp(false);
                break;
            default: {
                this.loginRequested = false;
                // The previous mode is captured before it is overwritten further down.
                PageMode pageMode = this.mode;
                showSiteView();
                String currentUrl = this.siteView.getUrl();
                PageMode currentMode = null;
                // currentMode stays null unless the site view shows an allowed host, so a foreign
                // page never counts as the target section.
                if (currentUrl != null) {
                    Uri uri = Uri.parse(currentUrl);
                    if (uri != null && WebAuthBridge.ALLOWED_HOSTS.contains(uri.getHost())) {
                        currentMode = pageModeFor(uri);
                    }
                }
                String currentUrlLoaded = this.siteView.getUrl();
                final HashMap<PageMode, String> hashMap = this.urlOverrides;
                // If nothing is loaded yet, the override or the section root is loaded directly.
                if (currentUrlLoaded == null) {
                    String str2 = hashMap.get(mode);
                    this.siteView.loadUrl(localizeUrl(str2 == null ? urlFor(mode) : str2));
                } else if (pageMode == mode && currentMode == mode) {
                    navigateSite(urlFor(mode));
                } else if (currentMode != mode) {
                    String saved = hashMap.get(mode);
                    navigateSite(saved == null ? urlFor(mode) : saved);
                }
                this.mode = mode;
                this.nav.selectTab(mode);
                break;
            }
        }
    }

    public final void openWebApp(final boolean reload) {
        if (this.opening) {
            return;
        }
        // A ready view is reused without a new token only while the last login is under 10 minutes
        // old.
        if (this.webAppView != null && this.webAppReady && System.currentTimeMillis() - this.lastLoginTime < 600000L) {
            showWebApp();
            return;
        }
        // Busy state is set before the asynchronous fetch; NavigationAuthCallback gets the reload
        // flag.
        this.opening = true;
        this.nav.setBusy(true);
        // The token is read through the site view's session; NavigationAuthCallback continues the
        // opening.
        this.siteAuth.requestToken(this.siteView, new NavigationAuthCallback(this, reload));
    }

    /**
     * Example with lang "de": ACCOUNT gives ".../de/dashboard". Every other mode, WEBAPP included,
     * gives ".../de".
     */
    public final String urlFor(PageMode pageMode) {
        if (pageMode == PageMode.ACCOUNT) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://brightwave.example/");
            sb.append(this.lang);
            sb.append("/dashboard");
            return sb.toString();
        }
        return "https://brightwave.example/" + this.lang;
    }

    public final void showSiteView() {
        WebView site = this.siteView;
        site.setVisibility(View.VISIBLE);
        // The web app view is not hidden; bringToFront only stacks the site view above it in
        // contentFrame, and its focus is cleared so input goes to the site.
        site.bringToFront();
        WebView webView = this.webAppView;
        if (webView != null) {
            webView.clearFocus();
        }
    }

    public final void showWebApp() {
        WebView webView = this.webAppView;
        if (webView == null) {
            return;
        }
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        // Unlike showSiteView, this hides the other view outright. It also sets mode and tab
        // itself, so callers need not.
        this.siteView.setVisibility(View.GONE);
        this.mode = PageMode.WEBAPP;
        this.nav.selectTab(PageMode.WEBAPP);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int sdk = Build.VERSION.SDK_INT;
        Integer notificationIndex = 0;
        // Asked only on API 33+, and only when not yet granted.
        if (sdk >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
            HashSet<Integer> skipped = new HashSet<>();
            // An empty permission name throws IllegalArgumentException.
            if (TextUtils.isEmpty(permissions[0])) {
                String message = "Permission request for permissions " + Arrays.toString(permissions)
                        + " must not contain null or empty values";
                throw new IllegalArgumentException(message);
            }
            if (sdk < 33 && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                skipped.add(notificationIndex);
            }
            int size = skipped.size();
            String[] remaining = size > 0 ? new String[1 - size] : permissions;
            if (size > 0) {
                if (size != 1) {
                    if (!skipped.contains(notificationIndex)) {
                        remaining[0] = permissions[0];
                    }
                    requestPermissions(permissions, 1);
                }
            } else {
                requestPermissions(permissions, 1);
            }
        }
        if (isDebugBuild()) {
            // Enables remote inspection of every WebView in the process on debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        SharedPreferences preferences = getSharedPreferences("ut_shell", MODE_PRIVATE);
        this.prefs = preferences;
        // Language priority is the saved "site_lang", then the device locale if normalizeLanguage
        // accepts it, then "en".
        String savedLang = preferences.getString("site_lang", null);
        if (savedLang == null) {
            savedLang = LocalizedStrings.normalizeLanguage(Locale.getDefault().getLanguage());
            if (savedLang == null) {
                savedLang = "en";
            }
        }
        this.lang = savedLang;
        this.cookies = new CookieStore(this);
        // The cookie store is created first because the bridge is built on it.
        this.siteAuth = new WebAuthBridge(this, this.cookies);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentFrame = new FrameLayout(this);
        this.nav = new BottomNavView(this, new ActivityCallback(this, 0));
        // With height 0 and weight 1, contentFrame takes all space left above the nav bar, which
        // wraps its own height.
        linearLayout.addView(this.contentFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        linearLayout.addView(this.nav, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(linearLayout);
        // Labels are set only after lang is known.
        this.nav.setTexts(this.lang);
        linearLayout.setOnApplyWindowInsetsListener(new InsetsHandler(this));
        WebView webView = new WebView(this);
        webView.setBackgroundColor(0xFF0D1117);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage and database are enabled so the site's scripts can keep state.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Exposes siteAuth to page scripts as window.UTShell; on API 17+ only its
        // @JavascriptInterface methods are reachable.
        webView.addJavascriptInterface(this.siteAuth, "UTShell");
        webView.setDownloadListener(new DownloadHandler(this));
        webView.setWebViewClient(new MainWebViewClient(this));
        this.siteView = webView;
        this.contentFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ActivitySetup.install(this, new BackHandler(this));
        // The home page loads before the intent is handled. While webAppView is still null, a
        // Discord callback in the launch intent goes to pendingDiscordJs.
        this.siteView.loadUrl("https://brightwave.example/" + this.lang);
        handleIntent(getIntent());
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && Objects.equals(uri.getScheme(), "tordalio") && Objects.equals(uri.getHost(), "discord-callback")) {
                String code = uri.getQueryParameter("code");
                String error = uri.getQueryParameter("error");
                // Missing parameters become "". With code "abc" the script is
                // window.__utDiscordCode && window.__utDiscordCode("abc",""); the guard skips the
                // call if the page has not defined the function.
                String quotedCode = JSONObject.quote(code != null ? code : "");
                String quotedError = JSONObject.quote(error != null ? error : "");
                StringBuilder sb = new StringBuilder();

                sb.append("window.__utDiscordCode && window.__utDiscordCode(");
                sb.append(quotedCode);
                sb.append(',');
                sb.append(quotedError);
                sb.append(");");
                String callbackJs = sb.toString();
                WebView webView = this.webAppView;
                // The script is delivered now only if the web app can take it; otherwise it is
                // held, replacing any earlier one.
                if (webView != null && webAppReady) {
                    webView.evaluateJavascript(callbackJs, null);
                } else {
                    this.pendingDiscordJs = callbackJs;
                }
                // The web app is brought forward only when the callback was delivered.
                if (webView != null && webAppReady) {
                    showWebApp();
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents sent to the running activity take the same path as the launch intent.
        handleIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (isDebugBuild()) {
            // The eval receiver exists only on debuggable builds.
            IntentFilter filter = new IntentFilter("com.tordalio.EVAL");
            if (Build.VERSION.SDK_INT >= 33) {
                // API 33+ requires RECEIVER_EXPORTED for broadcasts from outside the app such as adb.
                registerReceiver(evalReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.evalReceiver, filter);
            }
        }
    }

    @Override
    public final void onStop() {
        // Non-debug builds never register the receiver, so unregisterReceiver throws
        // IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(this.evalReceiver);
        } catch (Throwable unused) {
        }
        super.onStop();
    }

    // Rewrites a site URL so that its path starts with the current language.
    public final String localizeUrl(String str) {
        Uri uri = Uri.parse(str);
        // URLs on other hosts are returned unchanged.
        if (!WebAuthBridge.ALLOWED_HOSTS.contains(uri.getHost())) {
            return str;
        }
        List<String> pathSegments = uri.getPathSegments();
        boolean hasLang = !pathSegments.isEmpty() && Objects.equals(LocalizedStrings.normalizeLanguage(pathSegments.get(0)), pathSegments.get(0));
        List<String> langSegment = Collections.singletonList(this.lang);
        if (hasLang) {
            pathSegments = pathSegments.subList(1, pathSegments.size());
        }

        ArrayList<String> arrayList = new ArrayList<>(langSegment.size() + pathSegments.size());
        arrayList.addAll(langSegment);
        arrayList.addAll(pathSegments);

        String pathJoined = TextUtils.join("/", arrayList);
        Uri rebuiltUri = uri.buildUpon().encodedPath("/".concat(pathJoined)).build();
        return rebuiltUri.toString();
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webAppView;
        if (webView != null) {
            webView.destroy();
        }
        // siteView is set in onCreate, so it is destroyed without a null check.
        this.siteView.destroy();
        super.onDestroy();
    }

    public final void logout() {
        WebView webView = this.webAppView;
        // If the web app was never opened, there is nothing to log out of.
        if (webView == null) {
            return;
        }
        // State is cleared first, so the other methods treat the web app as closed from here on.
        this.webAppView = null;
        this.webAppReady = false;
        this.pendingDiscordJs = null;
        this.lastLoginTime = 0L;
        final WebAuthBridge webAuthBridge = this.siteAuth;
        // clearSession runs on the bridge's executor, off the UI thread.
        webAuthBridge.executor.execute(() -> webAuthBridge.clearSession());
        // Removes "utm."-prefixed keys, "token_ut" and "activePackage" from the web app's
        // localStorage; the view itself is handed to WebViewDestroyCallback.
        webView.evaluateJavascript("(function(){try{Object.keys(localStorage).forEach(function(k){if(k.indexOf('utm.')===0)localStorage.removeItem(k);});localStorage.removeItem('token_ut');localStorage.removeItem('activePackage');}catch(e){}})();", new WebViewDestroyCallback(this, webView));
        // If the web app was on screen, the user is returned to the website tab.
        if (this.mode == PageMode.WEBAPP) {
            switchMode(PageMode.WEBSITE);
        }
        if (isDebugBuild()) {
            Log.i("TordaLio", "site logout -> web app closed");
        }
    }

    public final void injectAsset(String name) {
        WebView view = this.webAppView;
        if (view == null) {
            return;
        }
        // Before readiness, only main.js and main2.js are remembered; any other name is dropped.
        if (!this.webAppReady) {
            if (name.equals("main.js") || name.equals("main2.js")) {
                this.pendingAsset = name;
            }
            return;
        }
        String js;
        // Reads the whole asset in 8192-char chunks; any failure, such as a missing asset, leaves
        // js null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(name), StandardCharsets.UTF_8), 8192)) {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                writer.write(buffer, 0, read);
            }
            js = writer.toString();
        } catch (Throwable e) {
            js = null;
        }
        if (js != null) {
            // InjectLogCallback receives the asset name and script along with the result.
            view.evaluateJavascript(js, new InjectLogCallback(this, name, js));
            return;
        }
        Log.e("TordaLio", "asset manquant : " + name + " — lancez `npm run build:android` dans webpackfut/js");
    }

    public final void openExternal(Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Errors such as no app handling the URI are swallowed.
            startActivity(intent);
        } catch (Throwable unused) {
        }
    }

    public final void openSiteUrl(String str) {
        showSiteView();
        navigateSite(str);
        Uri parse = Uri.parse(str);
        // The mode comes from the given URL; pageModeFor strips any language segment, so
        // localization does not change the result.
        this.mode = pageModeFor(parse);
        PageMode pageMode = this.mode;
        this.nav.selectTab(pageMode);
    }

    public final void showLogin() {
        // The flag lets other code know the login page was opened on request.
        this.loginRequested = true;
        showSiteView();
        this.mode = PageMode.ACCOUNT;
        this.nav.selectTab(PageMode.ACCOUNT);
        navigateSite("https://brightwave.example/" + this.lang + "/login");
        // A long toast shows the localized loginRequired text.
        Toast.makeText(this, LocalizedStrings.stringsFor(this.lang).loginRequired, Toast.LENGTH_LONG).show();
    }

    // Hands the site's session to the web app view again (window.UTNative.requireSiteLogin).
    public final void onSiteLogin(WebView appView) {
        // The token is read through the site view and passed to the given web app view via
        // SsoCallback.
        this.siteAuth.requestToken(this.siteView, new SsoCallback(this, appView, 0));
    }
}
