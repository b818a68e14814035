package androidx.activity;

import com.tordalio.mobile.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 1 ends an opening of the web app: the pill stops spinning and the web app is shown.
 */
public final class c_2 implements Function0<Unit> {
    public final MainActivity activity;
    public final int kind;

    public c_2(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        if (this.kind == 1) {
            this.activity.opening = false;
            this.activity.nav.setBusy(false);
            this.activity.showWebApp();
        }
        return Unit.INSTANCE;
    }
}
