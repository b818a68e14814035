/*
 * Tears down a web view once a script evaluation reports back, ignoring the value. It first
 * detaches the view from the activity's content frame and then destroys it. Running from the
 * callback means the evaluation has finished before the view goes away.
 */
package com.tordalio.mobile;

import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewDestroyCallback implements ValueCallback {
    public final MainActivity activity;
    public final WebView webView;

    @Override
    public final void onReceiveValue(Object value) {
        ViewGroup viewGroup = this.activity.contentFrame;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("content");
            viewGroup = null;
        }
        viewGroup.removeView(this.webView);
        this.webView.destroy();
    }

    public WebViewDestroyCallback(MainActivity mainActivity, WebView webView) {
        this.activity = mainActivity;
        this.webView = webView;
    }
}
