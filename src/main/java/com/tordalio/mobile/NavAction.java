/*
 * Tap action for the bottom nav as a Kotlin Function0. Action 0 reports WEBSITE to the nav's
 * listener, and any other value reports ACCOUNT. invoke returns Unit.INSTANCE for Kotlin callers.
 */
package com.tordalio.mobile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavAction implements Function0 {
    public final int action;
    public final BottomNavView nav;

    public NavAction(BottomNavView bottomNav, int action) {
        this.action = action;
        this.nav = bottomNav;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                nav.listener.invoke(PageMode.WEBSITE);
                return Unit.INSTANCE;
            default:
                nav.listener.invoke(PageMode.ACCOUNT);
                return Unit.INSTANCE;
        }
    }
}
