/*
 * Lets native code learn whether a site WebView holds a login session. requestToken checks the
 * page host against an allow-list, stores the callback under a random id in pendingCallbacks, and
 * injects AUTH_SCRIPT called with that id. The page answers through authResult, which removes the
 * callback by id, parses the JSON into an AuthResult and posts the callback to the main thread.
 * ensureLoggedIn builds on requestToken, checkAuth queues work on a single background thread, and
 * clearSession wipes the stored cookie preferences.
 */
package com.tordalio.mobile;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import tasks.HandlerRunnable;

public final class WebAuthBridge {

    // Runs inside the site page: reads the stored token, validates or refreshes it,
    // and reports the outcome back through the UTShell interface.
    public static final String AUTH_SCRIPT = "(function (id) {\n  var API = 'https://api.brightwave.example';\n  function done(t, u, net) {\n    try { UTShell.authResult(id, JSON.stringify({ token: t || null, username: u || null, net: !!net })); } catch (e) {}\n  }\n  var t = null;\n  try { t = localStorage.getItem('fc_auth_token'); } catch (e) {}\n  if (!t) { done(null); return; }\n  fetch(API + '/api/auth/me', { headers: { Authorization: 'Bearer ' + t } }).then(function (r) {\n    if (r.ok) return r.json().then(function (u) { done(t, u && u.username); });\n    if (r.status !== 401) { done(null, null, r.status >= 500); return; }\n    return fetch(API + '/api/auth/refresh', { method: 'POST', credentials: 'include' }).then(function (rr) {\n      if (!rr.ok) { done(null, null, rr.status >= 500); return; }\n      return rr.json().then(function (d) {\n        if (!d || !d.token) { done(null); return; }\n        try { localStorage.setItem('fc_auth_token', d.token); } catch (e) {}\n        done(d.token, d.user && d.user.username);\n      });\n    });\n  }).catch(function () { done(null, null, true); });\n})";

    /**
     * Matching is by exact host only. Subdomains and a null host, as when no URL is loaded yet,
     * are rejected.
     */
    public static final Set ALLOWED_HOSTS = SetsKt.setOf(new String[]{"brightwave.example", "www.brightwave.example"});

    public final Activity activity;

    public final CookieStore cookies;

    public final Handler mainHandler;

    /**
     * A single thread, so queued checkAuth tasks run one at a time in submission order.
     */
    public final ExecutorService executor;

    /**
     * Maps each request id to its callback. It is concurrent because requestToken writes on the
     * caller's thread while authResult removes entries on the bridge thread. Since remove takes an
     * entry at most once, a repeated answer for the same id is ignored.
     */
    public final ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();

    public WebAuthBridge(Activity activity, CookieStore cookies) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        this.activity = activity;
        this.cookies = cookies;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }

    public final void requestToken(WebView siteView, final Function1 callback) {
        Intrinsics.checkNotNullParameter(siteView, "siteView");
        String url = siteView.getUrl();
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (!CollectionsKt.contains(ALLOWED_HOSTS, host)) {
            // Off-site or unloaded pages get an empty, non-network result at once, on the caller's
            // thread, and the script never runs.
            callback.invoke(new AuthResult(null, null, false));
            return;
        }
        // A random UUID keys each request so that overlapping requests cannot collect each other's
        // answers.
        String string = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        // The entry must exist before the script runs, or a fast answer would find no callback and
        // be dropped.
        this.pendingCallbacks.put(string, callback);
        // JSONObject.quote turns the id into a JS string literal, so the script's function
        // expression is called as (function (id) {...})("<uuid>");.
        String str = "(" + JSONObject.quote(string) + ");";
        siteView.evaluateJavascript(AUTH_SCRIPT + str, null);
        // Gives the page script 10 seconds to answer.
        this.mainHandler.postDelayed(new HandlerRunnable(this, 2, string), 10000L);
    }

    // Called by the page script with the JSON result for a pending request.
    @JavascriptInterface
    public final void authResult(String id, String payload) {
        Function1 callback;
        Object objConstructor;
        // Null ids, unknown ids and ids already answered are ignored.
        if (id == null || (callback = (Function1) this.pendingCallbacks.remove(id)) == null) {
            return;
        }
        try {
            // A null payload becomes an empty string, which JSONObject rejects, so it is handled
            // like any other parse failure.
            if (payload == null) {
                payload = "";
            }
            objConstructor = new JSONObject(payload);
        } catch (Throwable th) {
            objConstructor = ResultKt.createFailure(th);
        }
        // Any parse failure leaves jSONObject2 null.
        if (objConstructor instanceof Result.Failure) {
            objConstructor = null;
        }
        JSONObject jSONObject2 = (JSONObject) objConstructor;
        // isNull covers both a missing key and JSON null. An empty token is also turned into null,
        // so callers only need a null check.
        String strOptString = (jSONObject2 == null || jSONObject2.isNull("token")) ? null : jSONObject2.optString("token");
        if (strOptString != null && strOptString.length() <= 0) {
            strOptString = null;
        }
        String strOptString2 = (jSONObject2 == null || jSONObject2.isNull("username")) ? null : jSONObject2.optString("username");
        String str = (strOptString2 == null || strOptString2.length() <= 0) ? null : strOptString2;
        // An unparsable payload is reported as a network error, and otherwise a missing net
        // defaults to false. For example, {"token":"","net":true} gives AuthResult(null, null,
        // true).
        AuthResult result = new AuthResult(strOptString, str, jSONObject2 != null ? jSONObject2.optBoolean("net", false) : true);
        this.mainHandler.post(new HandlerRunnable(callback, 3, result));
    }

    public final void checkAuth(String webToken, Function1 callback) {
        Intrinsics.checkNotNullParameter(webToken, "webToken");
        // The task is queued on the single-thread executor and the method returns at once.
        this.executor.execute(new ExtSsoTask(this, webToken, callback, 1));
    }

    // Drops the ext-sso session that checkAuth keeps. Runs on the executor.
    public final void clearSession() {
        // Locks on the cookie store so that the clear does not interleave with other code
        // synchronizing on the same object.
        synchronized (this.cookies) {
            this.cookies.prefs.edit().clear().apply();
        }
    }

    // Runs then when the site page holds a session; otherwise shows the site's login page.
    public final void ensureLoggedIn(WebView siteView, final Function0 then) {
        requestToken(siteView, r -> {
            // Only the token decides the outcome. A network failure also has a null token, so it
            // too leads to showLogin.
            if (((AuthResult) r).token != null) {
                then.invoke();
            } else {
                ((MainActivity) this.activity).showLogin();
            }
            return Unit.INSTANCE;
        });
    }
}
