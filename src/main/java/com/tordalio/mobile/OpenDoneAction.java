package com.tordalio.mobile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 1 ends an opening of the web app: the pill stops spinning and the web app is shown.
 */
public final class OpenDoneAction implements Function0<Unit> {
    public final MainActivity activity;
    public final int kind;

    public OpenDoneAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // Resets the opening flag and the pill together. Other kinds leave both unchanged.
        if (this.kind == 1) {
            this.activity.opening = false;
            this.activity.nav.setBusy(false);
            this.activity.showWebApp();
        }
        return Unit.INSTANCE;
    }
}
