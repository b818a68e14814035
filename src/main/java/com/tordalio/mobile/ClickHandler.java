package com.tordalio.mobile;

import android.view.View;

import functions.Action;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 expects a BottomNavView target and opens WEBAPP; any other value expects an
        // Action.
        switch (action) {
            case 0:
                ((BottomNavView) target).listener.onSelect(PageMode.WEBAPP);
                return;
            default:
                ((Action) target).invoke();
                return;
        }
    }
}
