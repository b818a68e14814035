package com.tordalio.mobile;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BooleanValueCallback implements ValueCallback {
    public final Function1 callback;

    public BooleanValueCallback(Function1 resultCallback) {
        this.callback = resultCallback;
    }

    // Maps the script's "true"/"false" result to a Boolean, anything else to null.
    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // evaluateJavascript delivers JSON text. A boolean arrives as true, but the string "true"
        // arrives quoted and maps to null.
        String str = (String) obj;
        this.callback.invoke(Intrinsics.areEqual(str, "true") ? Boolean.TRUE : Intrinsics.areEqual(str, "false") ? Boolean.FALSE : null);
    }
}
