package tasks;

import com.tordalio.mobile.AuthResult;
import com.tordalio.mobile.WebAuthBridge;

import kotlin.jvm.functions.Function1;

/**
 * Posted on WebAuthBridge's main handler. Kind 2 is the timeout of request id value on bridge
 * target: a callback still waiting gets a network failure. Kind 3 hands value to callback target.
 */
public final class HandlerRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public HandlerRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        // Any kind other than 2 is handled as kind 3.
        switch (this.kind) {
            case 2:
                // remove makes the timeout and a late reply exclusive: whichever comes first wins.
                Function1 callback = (Function1) ((WebAuthBridge) this.target).pendingCallbacks.remove(this.value);
                if (callback != null) {
                    // No token, no username, and the flag set to true for a network failure.
                    callback.invoke(new AuthResult(null, null, true));
                }
                return;
            default:
                ((Function1) this.target).invoke(this.value);
                return;
        }
    }
}
