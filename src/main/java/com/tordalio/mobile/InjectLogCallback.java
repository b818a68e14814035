/*
 * Result callback for an injected script that ignores the evaluation result. Only in debug builds
 * it logs the label and the script's length, e.g. "injected header.js (1200 chars)".
 */
package com.tordalio.mobile;

import android.util.Log;
import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class InjectLogCallback implements ValueCallback {
    public final MainActivity activity;
    public final String label;
    public final String script;

    @Override
    public final void onReceiveValue(Object value) {
        if (this.activity.isDebugBuild()) {
            Log.i("TordaLio", Intrinsics.stringPlus("injected ", this.label) + " (" + this.script.length() + " chars)");
        }
    }

    public InjectLogCallback(MainActivity mainActivity, String label, String script) {
        this.activity = mainActivity;
        this.label = label;
        this.script = script;
    }
}
