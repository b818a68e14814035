/*
 * Finishes a checkAuth call made for an existing web app view, and only result code 201 changes
 * the page. On 201 it reloads if the page was already logged in; otherwise it calls the page's
 * session hook or posts a retreiveTk message. onDone runs for every code, and sameUser is only
 * logged.
 */
package com.tordalio.mobile;

import android.util.Log;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SsoResultCallback implements Function1 {
    public final MainActivity activity;
    public final boolean loggedIn;
    public final Function0 onDone;
    public final boolean sameUser;
    public final WebView webView;

    @Override
    public final Object invoke(Object it) {
        int js = ((Integer) it).intValue();
        if (this.activity.isDebugBuild()) {
            Log.i("TordaLio", "ext-sso -> " + js + " (loggedIn=" + this.loggedIn + " sameUser=" + this.sameUser + ')');
        }
        // Any other code leaves the page untouched but still completes through onDone.
        if (js == 201) {
            if (this.loggedIn) {
                this.webView.reload();
            } else {
                this.webView.evaluateJavascript("if(window.__utShellSessionReady){window.__utShellSessionReady();}else{window.postMessage({type:'retreiveTk'},'*');}", null);
            }
        }
        this.onDone.invoke();
        return Unit.INSTANCE;
    }

    public SsoResultCallback(MainActivity mainActivity, boolean loggedIn, boolean sameUser, WebView webView, OpenDoneAction onDone) {
        this.activity = mainActivity;
        this.loggedIn = loggedIn;
        this.sameUser = sameUser;
        this.webView = webView;
        this.onDone = onDone;
    }
}
