/*
 * Handles the string result of a page check after a web app load and injects the shell scripts at
 * most once for that load. It acts only while the captured view is still the activity's web app
 * view, its loadId still equals retryCount and webAppReady is false, and it then sets webAppReady.
 * A "true" result replays only the pending asset, if there is one. Any other result drops the
 * pending asset and injects header.js and then ut-bridge.js.
 */
package com.tordalio.mobile;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeInjectCallback implements ValueCallback {
    public final MainActivity activity;
    public final int loadId;
    public final String sourceTag;
    public final WebView webView;

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        String str;
        String it;
        // A late result from a view that has since been replaced must not change the current
        // view's state.
        if (this.activity.webAppView != this.webView) {
            return;
        }
        // Setting webAppReady first makes any later result for the same load fall through, so
        // nothing is injected twice.
        if (this.loadId == this.activity.retryCount && !this.activity.webAppReady) {
            this.activity.webAppReady = true;
            if (Intrinsics.areEqual(result, "true")) {
                if (this.activity.isDebugBuild()) {
                    StringBuilder message = new StringBuilder().append("bridge already in document -> replay bundle ");
                    String pendingAsset = this.activity.pendingAsset;
                    if (pendingAsset != null) {
                        str = pendingAsset;
                    } else {
                        str = "-";
                    }
                    Log.i("TordaLio", message.append(str).toString());
                }
                // pendingAsset is cleared before injectAsset, so the bundle is used only once.
                String bundle = this.activity.pendingAsset;
                if (bundle != null) {
                    this.activity.pendingAsset = null;
                    this.activity.injectAsset(bundle);
                }
                WebView webAppView = this.activity.webAppView;
                if (webAppView != null && (it = this.activity.pendingDiscordJs) != null) {
                    webAppView.evaluateJavascript(it, null);
                    this.activity.pendingDiscordJs = null;
                    return;
                }
                return;
            }
            this.activity.pendingAsset = null;
            if (this.activity.isDebugBuild()) {
                StringBuilder message = new StringBuilder().append("inject chain on ");
                String injectSourceTagCollapse = this.sourceTag;
                Log.i("TordaLio", message.append(injectSourceTagCollapse).toString());
            }
            this.activity.injectAsset("header.js");
            this.activity.injectAsset("ut-bridge.js");
            WebView webAppView = this.activity.webAppView;
            // The queued pendingDiscordJs script runs with no result callback and is cleared, so
            // it runs only once whichever branch is taken.
            if (webAppView != null && (it = this.activity.pendingDiscordJs) != null) {
                webAppView.evaluateJavascript(it, null);
                this.activity.pendingDiscordJs = null;
            }
        }
    }

    public BridgeInjectCallback(int loadId, WebView webView, MainActivity mainActivity, String sourceTag) {
        this.activity = mainActivity;
        this.webView = webView;
        this.loadId = loadId;
        this.sourceTag = sourceTag;
    }
}
