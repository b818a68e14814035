/*
 * Continues opening the web app once an AuthResult arrives. A null token ends the opening attempt,
 * clears the busy spinner and shows the login screen unless hideContent is set. With a token it
 * sets lastLoginTime and takes one of three paths, each given an OpenDoneAction of kind 1 to run
 * when done. With no web app view it calls checkAuth with SsoCallback kind 2. A ready or dirty
 * view gets a localStorage check through SiteAuthCallback. Otherwise it calls checkAuth with
 * ReloadCallback.
 */
package com.tordalio.mobile;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationAuthCallback implements Function1 {
    public final MainActivity activity;
    public final boolean hideContent;

    @Override
    public final Object invoke(Object it) {
        AuthResult r = (AuthResult) it;
        String token = r.token;
        final MainActivity mainActivity = this.activity;
        if (token == null) {
            mainActivity.opening = false;
            BottomNavView bottomNavView = mainActivity.nav;
            if (bottomNavView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nav");
                bottomNavView = null;
            }
            bottomNavView.setBusy(false);
            // hideContent suppresses only the login screen; the opening flag and the spinner are
            // reset either way.
            if (!hideContent) {
                mainActivity.showLogin();
            }
        } else {
            mainActivity.lastLoginTime = System.currentTimeMillis();
            final String authToken = token;
            final OpenDoneAction onDone = new OpenDoneAction(mainActivity, 1);
            WebView webView = mainActivity.webAppView;
            if (webView == null) {
                WebAuthBridge webAuthBridge = mainActivity.siteAuth;
                if (webAuthBridge == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("siteAuth");
                    webAuthBridge = null;
                }
                webAuthBridge.checkAuth(authToken, new SsoCallback(mainActivity, onDone, 2));
            } else if (mainActivity.webAppReady || mainActivity.dirty) {
                // Reads the page's stored login flag and username as a JSON array string, or null
                // if localStorage throws, and passes the result with r.username to
                // SiteAuthCallback.
                webView.evaluateJavascript("(function(){try{return JSON.stringify([localStorage.getItem('utm.isLoggedIn'),localStorage.getItem('utm.username')]);}catch(e){return null;}})()", new SiteAuthCallback(mainActivity, r.username, onDone, authToken, webView));
            } else {
                WebAuthBridge webAuthBridge = mainActivity.siteAuth;
                if (webAuthBridge == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("siteAuth");
                    webAuthBridge = null;
                }
                webAuthBridge.checkAuth(authToken, new ReloadCallback(mainActivity, webView, onDone));
            }
        }
        return Unit.INSTANCE;
    }

    public NavigationAuthCallback(MainActivity mainActivity, boolean hideContent) {
        this.activity = mainActivity;
        this.hideContent = hideContent;
    }
}
