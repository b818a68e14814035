package com.tordalio.mobile;

import callbacks.ResultCallback;

/**
 * Holds an int to hand to the callback later, on whichever thread runs this Runnable.
 */
public final class IntCallbackRunnable implements Runnable {
    public final ResultCallback callback;
    public final int value;

    public IntCallbackRunnable(ResultCallback resultCallback, int i) {
        this.callback = resultCallback;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.onResult(Integer.valueOf(this.value));
    }
}
