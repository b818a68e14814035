package com.tordalio.mobile;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web app view's client. Each load counts as a new retry, and a finished page is asked whether
 * the bridge is already in the document (ut-bridge.js sets window.__utBridgeInjected).
 */
public final class WebAppViewClient extends WebViewClient {
    public final MainActivity activity;

    public WebAppViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Counted when the load starts, so the count handed to BridgeInjectCallback identifies
        // this load.
        this.activity.retryCount++;
        this.activity.webAppReady = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The script gives true only when the flag is exactly true; a missing flag gives false.
        view.evaluateJavascript("(function(){return window.__utBridgeInjected===true;})()", new BridgeInjectCallback(this.activity.retryCount, view, this.activity, url));
    }
}
