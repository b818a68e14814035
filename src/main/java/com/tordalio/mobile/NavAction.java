package com.tordalio.mobile;

import functions.Action;
import results.Done;

/**
 * Action 0 selects WEBSITE; any other value selects ACCOUNT.
 */
public final class NavAction implements Action {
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
                nav.listener.onSelect(PageMode.WEBSITE);
                return Done.INSTANCE;
            default:
                nav.listener.onSelect(PageMode.ACCOUNT);
                return Done.INSTANCE;
        }
    }
}
