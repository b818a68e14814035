/*
 * Runnable that stores a Function1 and an int when built and, each time it runs, passes the int
 * boxed as an Integer to that callback.
 */
package com.tordalio.mobile;

import kotlin.jvm.functions.Function1;

public final class IntCallbackRunnable implements Runnable {
    public final Function1 callback;
    public final int value;

    public IntCallbackRunnable(Function1 resultCallback, int i) {
        this.callback = resultCallback;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.invoke(Integer.valueOf(this.value));
    }
}
