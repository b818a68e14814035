/*
 * Receives the integer code from a checkAuth call and, whatever its value, takes the web app view
 * back to the web app. It reloads if the current URL already contains the web-app path, and
 * otherwise loads the fixed web-app URL. It then runs onDone. The code itself is only logged, in
 * debug builds.
 */
package com.tordalio.mobile;

import android.util.Log;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReloadCallback implements Function1 {
    public final MainActivity activity;
    public final Function0 onDone;
    public final WebView webView;

    @Override
    public final Object invoke(Object it) {
        int js = ((Integer) it).intValue();
        if (this.activity.isDebugBuild()) {
            Log.i("TordaLio", Intrinsics.stringPlus("ext-sso (reinject) -> ", Integer.valueOf(js)));
        }
        String u = this.webView.getUrl();
        if (u != null && StringsKt.contains(u, "/ultimate-team/web-app", false)) {
            this.webView.reload();
        } else {
            this.webView.loadUrl("https://www.ea.com/ea-sports-fc/ultimate-team/web-app/");
        }
        this.onDone.invoke();
        return Unit.INSTANCE;
    }

    public ReloadCallback(MainActivity mainActivity, WebView webView, OpenDoneAction onDone) {
        this.activity = mainActivity;
        this.webView = webView;
        this.onDone = onDone;
    }
}
