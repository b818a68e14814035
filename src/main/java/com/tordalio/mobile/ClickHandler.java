package com.tordalio.mobile;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 expects a BottomNavView target and opens WEBAPP; any other value expects a
        // Function0.
        switch (action) {
            case 0:
                ((BottomNavView) target).listener.invoke(PageMode.WEBAPP);
                return;
            default:
                ((Function0) target).invoke();
                return;
        }
    }
}
